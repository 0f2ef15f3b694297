/*
 * Builds orders directly on the stub (cart, gift-card item, shipping address, checkout), then
 * opens MyOrdersActivity for the same user. It checks how each order's state, shipping cost and
 * tracking actions are shown. The reference code is cut from the checkout's payment link, and
 * server.setPaid marks one order paid before the screen loads. Rows are read through view holders
 * after the list is laid out by hand.
 */
package com.alvalin.instachap.controller.orders

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences.INSTANCE as AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.awaitTrue
import com.alvalin.instachap.controller.StubCalls.json
import com.alvalin.instachap.controller.StubCalls.post
import com.alvalin.instachap.controller.StubCalls.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

/** J24: the orders the stub's checkout recorded, as MyOrdersActivity shows them. */
@RunWith(RobolectricTestRunner::class)
class MyOrdersActivityTest {
    /**
     * JUnit creates a new instance for each test method, so this runs once per test.
     */
    private val server: ApiStubServer = TestServer.start()

    /** A gift card ordered with this delivery type; returns the order's reference code. */
    private fun order(userCode: String, delivery: String): String {
        val cart = post(server, "api/cart/getCartCode", json("UserCode", userCode, "UserDeviceId", "orders-test"))
            .get("CartCode").asString
        // addCartItem takes its arguments in the query string and gets an empty JSON body.
        post(server, "api/cart/addCartItem?CartCode=$cart&pCode=giftcard&ItemCount=1&picCount=0&portrait=false&white=false")
        post(server, "api/shipping/addShippingAddress", json("CartCode", cart, "lang", "en",
            "Address", json("Name", "Sara", "Mobile", "09123334444", "Address", "Street 1", "City", "Tehran")))
        // The text after ref= in the payment link is the order's reference code, which the rows
        // display.
        return post(server, "api/cart/checkOut", json("UserCode", userCode, "CartCode", cart, "DeliveryType", delivery))
            .get("PaymentLink").asString.substringAfter("ref=")
    }

    private fun open(userCode: String): MyOrdersActivity {
        // Set before setup() runs the activity's lifecycle.
        AppPreferences.userCode = userCode
        return Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
    }

    @Test
    fun ordersShowTheirStatesFreeShippingAndCopyTheTrackingCode() {
        val user = signUp(server, "9123330001")
        val paid = order(user, "courier")
        server.setPaid(paid)
        val unpaid = order(user, "post")
        val activity = open(user)
        val list = activity.findViewById<RecyclerView>(R.id.ordersRecyclerView)
        // Waits until both orders are in the adapter. The list is then given 1080x5000 so both
        // rows get view holders.
        awaitTrue { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        fun row(position: Int, id: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id)
        // Each row fills the list's width inside its margins (the item layout's match_parent).
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Left plus right equals the list width only when the left and right margins are equal.
        assertEquals(list.width, item.left + item.right)
        assertTrue(item.left > 0)

        // Newest first: the unpaid post order, then the paid courier order (cost -1: free shipping).
        assertEquals("Order code: $unpaid", row(0, R.id.orderRefCodeTextView).text.toString())
        assertEquals("State: Awaiting payment", row(0, R.id.orderStateTextView).text.toString())
        // The unpaid post order shows a shipping cost of 25000 and hides both tracking fields.
        assertTrue(row(0, R.id.priceDetailsTextView).text.contains("Shipping: 25000"))
        assertEquals(View.GONE, row(0, R.id.postRefCodeTextView).visibility)
        assertEquals(View.GONE, row(0, R.id.goToPostWebSiteTextView).visibility)

        assertEquals("Order code: $paid", row(1, R.id.orderRefCodeTextView).text.toString())
        assertEquals("State: Processing", row(1, R.id.orderStateTextView).text.toString())
        assertTrue(row(1, R.id.priceDetailsTextView).text.contains("Shipping: Free"))
        // Only the paid order shows a tracking code and the post site link.
        val tracking = row(1, R.id.postRefCodeTextView)
        assertEquals(View.VISIBLE, tracking.visibility)
        val code = tracking.text.toString().substringAfter("Tracking code: ")
        assertTrue(code, code.startsWith("PST"))
        // A click copies the code, without its label, to the clipboard and shows a toast.
        tracking.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Tracking code copied", ShadowToast.getTextOfLatestToast())

        row(1, R.id.goToPostWebSiteTextView).performClick()
        // The post site link is opened through an ACTION_VIEW intent.
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("http://newtracking.post.ir/", site.dataString)
    }

    @Test
    fun noOrdersShowsTheEmptyText() {
        val activity = open(signUp(server, "9123330002"))
        // Waits for an adapter, then checks that the empty text shows for a user with no orders.
        awaitTrue { activity.findViewById<RecyclerView>(R.id.ordersRecyclerView).adapter != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyOrdersTextView).visibility)
    }
}
