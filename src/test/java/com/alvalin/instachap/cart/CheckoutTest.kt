/*
 * Drives the delivery-type screen and the invoice screen under Robolectric against the stub
 * server. Before each test a new customer is set up whose cart holds one gift card and has a
 * shipping address. The delivery test builds PostTypeActivity with that address, picks options by
 * their view tags, applies discount codes, and then reads the Checkout JSON that submit hands to
 * FactorActivity. The invoice tests build FactorActivity straight from a Checkout, lay its list
 * out, and compare each row as a "key | value" string.
 */
package com.alvalin.instachap.cart

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.PostTypeActivity
import com.alvalin.instachap.controller.factor.FactorActivity
import com.alvalin.instachap.model.AddressResponse
import com.alvalin.instachap.model.Checkout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J19 delivery type, fast process and discount code; J20 the invoice from the stub and the pay link. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val server = TestServer.start()
    private lateinit var shipping: String

    /**
     * Runs before every test, so no test sees another test's cart or user codes.
     */
    @Before
    fun customerWithAddress() {
        Shop.signIn()
        // The currency title T is the suffix the invoice shows, as in "100,000 T" and the header
        // "Price ( T )".
        AppPreferences.INSTANCE.setCurrencyTitle("T")
        Shop.addItem("giftcard")
        // The addAddress reply is read into AddressResponse and written back by Gson, so the extra
        // carries that class's JSON form.
        shipping = Gson().toJson(Gson().fromJson(Shop.addAddress().toString(), AddressResponse::class.java))
    }

    private fun delivery(): PostTypeActivity = Robolectric.buildActivity(PostTypeActivity::class.java,
        Intent().putExtra("shipping_extras", shipping)).setup().get()

    /**
     * Looks up a radio button by its tag within one group: delivery names such as express, or the
     * strings true and false for fast processing.
     */
    private fun PostTypeActivity.option(group: Int, tag: String) =
        findViewById<RadioGroup>(group).findViewWithTag<RadioButton>(tag)

    /**
     * Validation answers arrive asynchronously, so callers wait for a toast or the check mark
     * after this.
     */
    private fun PostTypeActivity.applyCode(code: String) {
        findViewById<EditText>(R.id.discountCodeEditText).setText(code)
        findViewById<View>(R.id.applyDiscountTextView).performClick()
    }

    @Test
    fun deliveryAndDiscountCodeGoToTheInvoice() {
        val activity = delivery()
        // Three delivery choices are shown, none checked yet, while fast processing starts on its
        // false option. Submitting now must therefore be refused with the select-delivery toast.
        assertEquals(3, activity.findViewById<RadioGroup>(R.id.deliveryTypeRadioGroup).childCount)
        assertTrue(activity.option(R.id.fastProcessRadioGroup, "false").isChecked)
        activity.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(activity.getString(R.string.select_delivery_type), ShadowToast.getTextOfLatestToast())

        activity.applyCode("NOPE")
        waitUntil("rejected code") { ShadowToast.getTextOfLatestToast() == "This discount code is not valid" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.discountCheckImageView).visibility)

        activity.applyCode("welcome10")
        // An accepted code shows the check mark, and its description appears in the window or the
        // latest dialog.
        waitUntil("accepted code") { activity.findViewById<View>(R.id.discountCheckImageView).visibility == View.VISIBLE }
        assertTrue(shownTexts(activity).contains("10% off your order"))

        activity.option(R.id.deliveryTypeRadioGroup, "express").isChecked = true
        activity.option(R.id.fastProcessRadioGroup, "true").isChecked = true
        activity.findViewById<View>(R.id.submitButton).performClick()
        // The list compares discount code, delivery type, fast flag and the stored cart code in
        // one assertion.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FactorActivity::class.java.name, next.component!!.className)
        val checkout = Gson().fromJson(next.getStringExtra("checkout_extras"), Checkout::class.java)
        assertEquals(listOf("welcome10", "express", true, AppPreferences.INSTANCE.getCartCode()),
            listOf(checkout.discountCode, checkout.deliveryType, checkout.fastProcess, checkout.cartCode))
    }

    @Test
    fun emptyDiscountCodeIsNotSent() {
        val activity = delivery()
        activity.applyCode("")
        assertEquals(activity.getString(R.string.enter_discount_code), ShadowToast.getTextOfLatestToast())
        // Looks only at requests that mention this customer's cart code, so requests made by other
        // tests' carts don't count. An empty code must produce no request at all.
        assertNull(server.lastRequest("api/cart/validateDiscountCode")?.takeIf { it.body().contains(AppPreferences.INSTANCE.getCartCode()) })
    }

    /**
     * Builds a Checkout for the stored user and cart codes with the given options, then returns
     * the activity together with one "key | value" string per laid-out row.
     */
    private fun invoice(delivery: String, code: String = "", fast: Boolean = false): Pair<FactorActivity, List<String>> {
        val checkout = Checkout(AppPreferences.INSTANCE.getUserCode(), AppPreferences.INSTANCE.getCartCode(), code, delivery, fast)
        val activity = Robolectric.buildActivity(FactorActivity::class.java,
            Intent().putExtra("checkout_extras", Gson().toJson(checkout))).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.factorList)
        waitUntil("invoice") { list.adapter != null }
        // Without an explicit measure and layout the RecyclerView has no child rows, and the map
        // below would return an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return activity to (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<android.widget.TextView>(R.id.factorKeyText).text.toString() + " | " +
                row.findViewById<android.widget.TextView>(R.id.factorValueText).text.toString()
        }
    }

    @Test
    fun invoiceRowsAndTotalsFromTheStubThenPay() {
        // Gift card 100,000 - 10% = 90,000; tax 9% = 8,100; fast processing 30,000 (+2,700 tax);
        // express 60,000; welcome credit 20,000 -> 170,800 to pay.
        val (activity, rows) = invoice("express", "WELCOME10", fast = true)
        assertEquals(listOf("Title | Price ( T )", "1. - Gift card | 100,000 T", "Fast processing | 30,000 T",
            "Your credit | 20,000 T", "Total | 100,000 T", "Total with discount | 90,000 T", "Tax | 10,800 T",
            "Shipping | 60,000 T", "Amount to pay | 170,800 T"), rows)
        val pay = activity.findViewById<android.widget.Button>(R.id.payButton)
        assertEquals(activity.getString(R.string.pay), pay.text.toString())
        pay.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Pay opens a view intent on the stub's pay page, referring to the newest order ref code
        // the stub issued.
        assertEquals(server.baseUrl() + "pay?ref=" + server.orderRefCodes().last(), browser.dataString)
    }

    @Test
    fun courierShippingIsPaidLater() {
        val (activity, rows) = invoice("courier")
        // Courier delivery shows the pay-later text where a shipping amount would go.
        // rows.toString() serves as the failure message.
        assertTrue(rows.toString(), rows.contains("Shipping | " + activity.getString(R.string.pay_later)))
        assertEquals(7, rows.size) // no service row, no discounted total
    }
}
