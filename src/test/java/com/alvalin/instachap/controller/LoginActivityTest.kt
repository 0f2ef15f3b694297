/*
 * Drives LoginActivity through its mobile, code and register pages against the stub server. SMS
 * codes and user codes are read back from the stub so they can be typed in. The pages are told
 * apart by AppPreferences.userLoginState, which sendMobile polls after the send tap. Taps go
 * through StubCalls.tap so the debounced listeners accept them. AppPreferences is one shared
 * object, so userCode, cartCode and activateRemainingTime carry across activities within a test,
 * and the register-then-login flow depends on that.
 */
package com.alvalin.instachap.controller

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.util.AppPreferences.INSTANCE as AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.await
import com.alvalin.instachap.controller.StubCalls.awaitTrue
import com.alvalin.instachap.controller.StubCalls.tap
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

/** J5: SMS login and registration through LoginActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: ApiStubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    /**
     * The default is is_login=1. The class is set here, so callers supply only extras.
     */
    private fun open(intent: Intent = Intent().putExtra("is_login", 1)): LoginActivity {
        intent.setClass(ApplicationProvider.getApplicationContext(), LoginActivity::class.java)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * A findViewById shortcut whose view type comes from the call site, as in v<EditText>.
     */
    private fun <T : View> LoginActivity.v(id: Int): T = findViewById(id)

    /** Enters the mobile, sends it and waits for the code page (1 = login, 2 = register). */
    private fun LoginActivity.sendMobile(mobile: String, page: Int) {
        v<EditText>(R.id.mobileEditText).setText(mobile)
        tap(v(R.id.getPhoneButton))
        // Polls because the page changes only after the stub's reply is handled.
        awaitTrue { AppPreferences.userLoginState == page }
    }

    @Test
    fun registersANewNumberWithTermsThenLogsInAgain() {
        val mobile = "9121110001"
        // Started from a product screen: the pending product goes into the new cart after sign-up.
        val register = open(Intent().putExtra("product", """{"Code":"giftcard"}""").putExtra("caption", ""))
        // With no country picked, the dial code shown is +98.
        assertEquals("+98", register.v<TextView>(R.id.countryCodeTextView).text.toString())
        register.sendMobile(mobile, 2)
        assertEquals(View.VISIBLE, register.v<View>(R.id.registerGroup).visibility)
        // On the register page the mobile form is hidden.
        assertEquals(View.GONE, register.v<View>(R.id.mobileGroup).visibility)
        // The shown number gets a 0 prefix added to the digits entered.
        assertEquals("The code was sent to 0$mobile", register.v<TextView>(R.id.mobileNumberTextView).text.toString())
        assertEquals("I have read and accept the terms and privacy policy", register.v<TextView>(R.id.termsTextView).text.toString())
        // The stub records the SMS code it generated, so the test can enter the right one.
        register.v<EditText>(R.id.activationCodeEditText).setText(server.lastSmsCode(mobile))
        tap(register.v(R.id.registerButton))
        // Registration is refused while the terms box is unchecked, even with the right code.
        assertEquals("Please accept the terms first", ShadowToast.getTextOfLatestToast())
        register.v<CheckBox>(R.id.termsCheckBox).isChecked = true
        tap(register.v(R.id.registerButton))
        awaitTrue { register.isFinishing }
        // Sign-up stores the stub's user code and creates a cart code.
        assertEquals(server.userCode(mobile), AppPreferences.userCode)
        assertTrue(AppPreferences.cartCode.isNotEmpty())
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        // The pending product's add request is looked up by cart code among the requests the stub
        // logged. await keeps retrying while that request is still in flight.
        val added = await {
            server.requests().lastOrNull { it.path() == "api/cart/addCartItem" && it.query()["CartCode"] == AppPreferences.cartCode }
        }
        assertEquals("giftcard", added.query()["pCode"])

        // The same number again: change number, then the login page (known user, no terms).
        val login = open()
        tap(login.v(R.id.changeMobileTextView))
        assertEquals(View.VISIBLE, login.v<View>(R.id.mobileGroup).visibility)
        login.sendMobile(mobile, 1)
        assertEquals(View.VISIBLE, login.v<View>(R.id.loginButton).visibility)
        assertEquals(View.GONE, login.v<View>(R.id.registerGroup).visibility)
        // Cleared so the assertion below shows that the login itself stored the user code, not the
        // earlier registration.
        AppPreferences.userCode = ""
        login.v<EditText>(R.id.activationCodeEditText).setText(server.lastSmsCode(mobile))
        tap(login.v(R.id.loginButton))
        awaitTrue { login.isFinishing }
        assertEquals(server.userCode(mobile), AppPreferences.userCode)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun wrongCodeKeepsTheCodePage() {
        val activity = open()
        activity.sendMobile("9121110002", 2)
        activity.v<CheckBox>(R.id.termsCheckBox).isChecked = true
        val code = server.lastSmsCode("9121110002")
        // Picks whichever of the two fixed codes differs from the real one, so the entered code is
        // always wrong.
        activity.v<EditText>(R.id.activationCodeEditText).setText(if (code == "11111") "22222" else "11111")
        tap(activity.v(R.id.registerButton))
        // await returns the first non-null toast text. A wrong code keeps the page open and
        // creates no user on the stub.
        assertEquals("The code is not correct", await { ShadowToast.getTextOfLatestToast() })
        assertFalse(activity.isFinishing)
        assertEquals("", AppPreferences.userCode)
        assertNull(server.userCode("9121110002"))
    }

    @Test
    fun mobileRulesCountryPickerAndSupportCall() {
        val activity = open()
        val mobile = activity.v<EditText>(R.id.mobileEditText)
        val requests = server.requests().size
        // An empty number, a too-short number and a 0-prefixed number each give a toast. The
        // request count is compared afterwards to show that none of them reached the stub.
        for ((input, message) in listOf("" to "Enter your mobile number", "0123" to "The mobile number is not valid", "0912345678" to "The mobile number is not valid")) {
            mobile.setText(input)
            tap(activity.v(R.id.getPhoneButton))
            assertEquals(input, message, ShadowToast.getTextOfLatestToast())
        }
        assertEquals(requests, server.requests().size)

        // The country picker: the first entry of countries_code.json becomes the dial code sent; a
        // 9-digit number passes the rule (numbers that start with 0 are refused, whatever the length).
        activity.v<View>(R.id.countryLayout).performClick()
        // The picker is a dialog. Its list is laid out by hand so position 0 has a view holder to
        // click.
        val countries = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.countryList)
        countries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        countries.layout(0, 0, 1080, 1000)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Afghanistan", activity.v<TextView>(R.id.countryNameTextView).text.toString())
        activity.sendMobile("791110003", 2)
        // The stored mobile gets a 0 prefix. The request body instead carries the number as typed,
        // with the picked country's dial code.
        assertEquals("0791110003", AppPreferences.userMobile)
        val sent = JsonParser.parseString(server.lastRequest("api/instaAccount/AuthenticateV2")!!.body()).asJsonObject
        assertEquals("791110003", sent.get("Mobile").asString)
        assertEquals("+93", sent.get("CountryCode").asString)

        activity.v<View>(R.id.callSupportTextView).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02100000000", dial.dataString)
    }

    @Test
    fun resendIsOfferedOnlyAfterTheCountdown() {
        val activity = open()
        activity.sendMobile("9121110004", 2)
        val resend = activity.v<TextView>(R.id.resendCodeTextView)
        // Right after sending, the label counts down and uses the inactive color. A click at that
        // point sends no request.
        awaitTrue { resend.text.startsWith("Resend code in ") }
        assertEquals(ContextCompat.getColor(activity, R.color.resend_inactive), resend.currentTextColor)
        fun resends() = server.requests().count { it.path().equals("api/instaAccount/resendVerificationCode", true) }
        val before = resends()
        resend.performClick()
        // Runs any posted click work before the resend requests are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, resends())

        // Moves the stored deadline one second into the past, which ends the countdown without
        // waiting it out.
        AppPreferences.activateRemainingTime = System.currentTimeMillis() - 1000
        awaitTrue { resend.text.toString() == "Resend code" }
        assertEquals(ContextCompat.getColor(activity, R.color.resend_active), resend.currentTextColor)
        activity.v<EditText>(R.id.activationCodeEditText).setText("123")
        // An active resend clears the entered code and sends exactly one request.
        resend.performClick()
        assertEquals("", activity.v<EditText>(R.id.activationCodeEditText).text.toString())
        // Waits until the stored deadline has been pushed more than 100 s ahead before counting
        // the requests.
        awaitTrue { AppPreferences.activateRemainingTime > System.currentTimeMillis() + 100_000 }
        assertEquals(before + 1, resends())
        awaitTrue { resend.text.startsWith("Resend code in") }
    }
}
