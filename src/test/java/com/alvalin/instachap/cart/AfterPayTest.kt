/*
 * Tests the return from the payment page into AfterPayActivity. The fixture builds a checked-out
 * order through Shop and keeps its PaymentLink. paymentReturn fetches that link without following
 * redirects and parses the Location header, which is the deep link the app must handle. open
 * checks that the manifest resolves this link, as a browsable VIEW intent, to AfterPayActivity
 * before starting it. The return reports unpaid until setPaid is called for the order's ref code.
 */
package com.alvalin.instachap.cart

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.AfterPayActivity
import com.alvalin.instachap.controller.main.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J21: the payment page sends the app's deep link; paid clears the cart code, unpaid keeps it; back home. */
@RunWith(RobolectricTestRunner::class)
class AfterPayTest {
    private val server = TestServer.start()
    private lateinit var payLink: String
    private lateinit var cartCode: String

    @Before
    fun orderAwaitingPayment() {
        val user = Shop.signIn()
        // Read before items are added, so the tests can later check that this exact code is kept
        // or cleared.
        cartCode = AppPreferences.INSTANCE.getCartCode()
        Shop.addItem("giftcard")
        Shop.addAddress()
        // Checks out with post delivery. The reply's PaymentLink is the page a browser would open.
        payLink = Shop.post("api/cart/checkOut", Shop.json("UserCode" to user, "CartCode" to cartCode,
            "DiscountCode" to "", "DeliveryType" to "post")).get("PaymentLink").asString
    }

    /** What the payment page redirects the browser to. */
    private fun paymentReturn(): Uri = OkHttpClient.Builder().followRedirects(false).build()
        .newCall(Request.Builder().url(payLink).build()).execute().use { Uri.parse(it.header("Location")) }

    private fun open(uri: Uri): AfterPayActivity {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        val app = RuntimeEnvironment.getApplication()
        // Resolving through the package manager shows that the intent filter matches the link, not
        // only that the activity can be started directly.
        assertEquals(AfterPayActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(AfterPayActivity::class.java, intent).setup().get()
    }

    /**
     * createdFromResId gives the drawable resource the status image was set from.
     */
    private fun AfterPayActivity.status() = shadowOf(findViewById<ImageView>(R.id.statusImage).drawable).createdFromResId

    @Test
    fun unpaidReturnKeepsTheCartAndGoesHome() {
        val uri = paymentReturn()
        // An unpaid order comes back with success=false in the deep link.
        assertEquals("false", uri.getQueryParameter("success"))
        val activity = open(uri)
        assertEquals(R.drawable.payment_failed, activity.status())
        assertEquals(cartCode, AppPreferences.INSTANCE.getCartCode())
        activity.findViewById<View>(R.id.returnButton).performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // CLEAR_TOP drops the activities above MainActivity. The restart extra must be true as
        // well.
        assertTrue(home.getBooleanExtra("restart", false) && home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paidReturnClearsTheCartCodeAndBackGoesHome() {
        // The order made in the fixture is the newest ref code on the shared stub, so last() picks
        // it.
        val ref = server.orderRefCodes().last()
        server.setPaid(ref)
        val activity = open(paymentReturn())
        assertEquals(R.drawable.payment_success, activity.status())
        assertEquals(activity.getString(R.string.refIdFormat, ref), activity.findViewById<TextView>(R.id.refIdText).text.toString())
        // A paid return leaves an empty cart code; the unpaid test checks that the code is kept.
        assertEquals("", AppPreferences.INSTANCE.getCartCode())
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
