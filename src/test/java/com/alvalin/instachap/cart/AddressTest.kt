/*
 * Exercises the shipping address screens, AddressActivity and AddressListActivity, under
 * Robolectric against the stub server. Before each test, customer signs in through Shop and puts a
 * gift card in the cart, so the form has a user and cart to work with. Small extension helpers
 * type into fields and press submit. Each test then checks the started activity, the request body
 * the stub recorded, or the text left on screen. The list helpers force a measure and layout so
 * that RecyclerView rows exist to be clicked.
 */
package com.alvalin.instachap.cart

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.PostTypeActivity
import com.alvalin.instachap.controller.address.AddressActivity
import com.alvalin.instachap.controller.address.AddressListActivity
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
import java.time.Duration

/** J18: the shipping address form (add, edit, pick a stored one, delete) and its validation. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private val server = TestServer.start()

    @Before
    fun customer() {
        Shop.signIn()
        Shop.addItem("giftcard")
    }

    private fun form(intent: Intent? = null): AddressActivity {
        val activity = Robolectric.buildActivity(AddressActivity::class.java, intent).setup().get()
        // With no intent the form loads its data itself, so the helper waits until the mobile
        // field is filled. When an edit intent is given, the helper returns at once.
        if (intent == null) waitUntil("current address") { activity.text(R.id.mobileInput).isNotEmpty() }
        return activity
    }

    private fun AddressActivity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun AddressActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun AddressActivity.submit() = findViewById<View>(R.id.submitButton).performClick()

    private fun AddressActivity.fillPersian() {
        // Fills a form that passes validation: a 10-digit postal code, an 11-digit mobile starting
        // with 09, and an empty optional email and national id.
        type(R.id.nameInput, "Sara Ahmadi"); type(R.id.cityInput, "Tehran"); type(R.id.addressInput, "Azadi 12")
        type(R.id.postalCodeInput, "1234567890"); type(R.id.telephoneInput, "0211234567")
        type(R.id.emailInput, ""); type(R.id.mobileInput, "09121234567"); type(R.id.nationalIdInput, "")
        // Index 2 goes out as State 2 in the request body, as the first test checks.
        findViewById<Spinner>(R.id.spinner).setSelection(2)
    }

    private fun list(): AddressListActivity {
        val activity = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()
        // Waits until an adapter is attached to the address list, which is taken as the sign that
        // the list has loaded.
        waitUntil("stored addresses") { activity.rows().adapter != null }
        return activity
    }

    private fun AddressListActivity.rows() = findViewById<RecyclerView>(R.id.addressList)
    private fun AddressListActivity.row(i: Int): View {
        // No layout pass happens on its own here. Measuring and laying out at 1080x1920 px creates
        // the view holder for position i; without that, findViewHolderForAdapterPosition returns
        // null and the !! throws.
        rows().measure(0, 0); rows().layout(0, 0, 1080, 1920)
        return rows().findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun addPersianAddressOpensDeliveryTypes() {
        val activity = form()
        activity.fillPersian()
        activity.submit()
        // Peeks rather than takes, so the wait does not consume the intent read on the next line.
        waitUntil("delivery screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PostTypeActivity::class.java.name, next.component!!.className)
        // shipping_extras carries the delivery types data, recognised by its Types key.
        assertTrue(next.getStringExtra("shipping_extras")!!.contains("Types"))
        val sent = server.lastRequest("api/shipping/addShippingAddress")!!.body()
        // The body is checked as text: spinner index 2 becomes State 2, and the Persian locale
        // sends lang fa.
        assertTrue(sent, sent.contains("\"State\":2") && sent.contains("\"lang\":\"fa\"") && sent.contains("Sara Ahmadi"))
        // The country code spinner is disabled in the Persian locale; the English test checks that
        // it is enabled there.
        assertFalse(activity.findViewById<Spinner>(R.id.giftSenderCountryCodeSpinner).isEnabled)
    }

    @Test
    fun addEnglishAddressSendsTheDialCode() {
        // The locale is a stored preference shared across tests, so the finally block puts fa back
        // even when an assertion fails.
        AppPreferences.INSTANCE.setLocaleName("en")
        try {
            val activity = form()
            assertTrue(activity.findViewById<Spinner>(R.id.giftSenderCountryCodeSpinner).isEnabled)
            activity.type(R.id.nameInput, "Sam Smith"); activity.type(R.id.cityInput, "Leeds"); activity.type(R.id.addressInput, "1 High St")
            activity.type(R.id.mobileInput, "09121234567")
            activity.findViewById<Spinner>(R.id.spinner).setSelection(99)
            activity.submit()
            waitUntil("delivery screen") { shadowOf(activity).peekNextStartedActivity() != null }
            val sent = server.lastRequest("api/shipping/addShippingAddress")!!.body()
            // The mobile goes out as +98 followed by the typed number, including its leading 0,
            // and the English body has no Telephone key.
            assertTrue(sent, sent.contains("\"Mobile\":\"+9809121234567\"") && sent.contains("\"lang\":\"en\"") && !sent.contains("Telephone"))
        } finally {
            AppPreferences.INSTANCE.setLocaleName("fa")
        }
    }

    @Test
    fun validationErrorsKeepTheFormOpen() {
        val activity = form()
        // Each case is a (field to bad value) pair paired with the expected message. Because the
        // pairs nest, the loop destructures spoil as the inner pair.
        val cases = listOf(
            R.id.nameInput to "" to R.string.fill_star_fields,
            R.id.spinner to "0" to R.string.fill_star_fields,
            R.id.postalCodeInput to "123" to R.string.postal_code_verification_error,
            R.id.emailInput to "not-an-email" to R.string.email_verification_error,
            R.id.mobileInput to "0912" to R.string.mobile_verification_error,
            R.id.nationalIdInput to "1234567890" to R.string.national_id_verification_error)
        for ((spoil, message) in cases) {
            // Refilling the valid values first means each case spoils exactly one field.
            activity.fillPersian()
            // A spinner has no text, so its case is spoiled by selecting index 0, and the "0"
            // value is not used.
            if (spoil.first == R.id.spinner) activity.findViewById<Spinner>(R.id.spinner).setSelection(0)
            else activity.type(spoil.first, spoil.second)
            activity.submit()
            // Waits until the expected message is among the texts on screen.
            waitUntil(activity.getString(message)) { shownTexts(activity).contains(activity.getString(message)) }
            // Let the snackbar time out before the next case: one queued behind a showing snackbar is
            // held only weakly by Material's SnackbarManager, and a GC in between drops it unshown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        // Filtering on the current cart code ignores addShippingAddress requests that other tests
        // left on the shared stub. Null means none of the invalid forms was sent.
        assertNull(server.lastRequest("api/shipping/addShippingAddress")?.takeIf { it.body().contains(AppPreferences.INSTANCE.getCartCode()) })
    }

    @Test
    fun pickStoredAddressFillsTheForm() {
        Shop.addAddress("Stored Name")
        val picker = list()
        // Tapping a row finishes the picker with result code 1. Its result intent is then handed
        // to the form by hand.
        picker.row(0).performClick()
        assertEquals(1, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
        val activity = form()
        activity.findViewById<View>(R.id.storedAddressTextView).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, request.intent.component!!.className)
        // Robolectric does not pass results between these activities, so receiveResult feeds the
        // picker's result intent back with result code 1.
        shadowOf(activity).receiveResult(request.intent, 1, shadowOf(picker).resultIntent)
        assertEquals("Stored Name", activity.text(R.id.nameInput))
    }

    @Test
    fun editStoredAddressReplacesTheRow() {
        Shop.addAddress("Old Name")
        val picker = list()
        picker.row(0).findViewById<View>(R.id.addressEditButton).performClick()
        val request = shadowOf(picker).nextStartedActivityForResult
        // 1234 is the request code the picker uses for edits, and the edit form returns the same
        // value as its result code.
        assertEquals(1234, request.requestCode)
        // Passing the intent skips the wait in form, because the address comes with the intent.
        val edit = form(request.intent)
        assertEquals("Old Name", edit.text(R.id.nameInput))
        edit.type(R.id.nameInput, "New Name")
        edit.submit()
        waitUntil("update") { edit.isFinishing }
        assertEquals(1234, shadowOf(edit).resultCode)
        // The edit's result intent goes back to the picker, which then shows the new name in row
        // 0.
        shadowOf(picker).receiveResult(request.intent, 1234, shadowOf(edit).resultIntent)
        assertEquals("New Name", picker.row(0).findViewById<android.widget.TextView>(R.id.addressNameText).text.toString())
        // Also checks the server's copy, so the change is not only local to the row.
        assertTrue(Shop.post("api/shipping/getUserAddress", Shop.json("UserCode" to AppPreferences.INSTANCE.getUserCode())).toString().contains("New Name"))
    }

    @Test
    fun englishEditWithTheFirstCountryIsSent() {
        Shop.addAddress("Old Name")
        AppPreferences.INSTANCE.setLocaleName("en")
        try {
            val picker = list()
            picker.row(0).findViewById<View>(R.id.addressEditButton).performClick()
            val edit = form(shadowOf(picker).nextStartedActivityForResult.intent)
            // In the English edit, index 0 is accepted and goes out as State 0. In the Persian
            // new-address form, index 0 is a validation error.
            edit.findViewById<Spinner>(R.id.spinner).setSelection(0)
            edit.submit()
            waitUntil("update") { edit.isFinishing }
            assertTrue(server.lastRequest("api/shipping/updateAddress")!!.body().contains("\"State\":0"))
        } finally {
            AppPreferences.INSTANCE.setLocaleName("fa")
        }
    }

    @Test
    fun deleteStoredAddressAfterConfirming() {
        Shop.addAddress("To Delete")
        val picker = list()
        picker.row(0).findViewById<View>(R.id.addressDeleteButton).performClick()
        // btnRight confirms the dialog the delete button opened. The wait below ends only when the
        // adapter is empty.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        waitUntil("row removed") { picker.rows().adapter!!.itemCount == 0 }
        // Checks that the stored addresses are gone on the server too, not only from the list.
        assertTrue(Shop.post("api/shipping/getUserAddress", Shop.json("UserCode" to AppPreferences.INSTANCE.getUserCode()))
            .getAsJsonArray("addresses").isEmpty)
    }
}
