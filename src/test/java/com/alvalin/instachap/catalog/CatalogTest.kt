/*
 * Checks the category listing and the product page against the stub server under Robolectric.
 * Category tests start CategoryActivity from an extra or from a deep link. They wait for the list
 * adapter, force a layout and read product names row by row, and they check clicks through the
 * intents the shadow activity records. Product tests open ProductActivity by code and wait for the
 * title to fill in. They then inspect the price spans, the detail WebView, and the order button
 * with the intent or cart request it triggers. Two tests call the private bindProduct by
 * reflection to bind crafted Product JSON without a server reply.
 */
package com.alvalin.instachap.catalog

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls
import com.alvalin.instachap.controller.StubCalls.await
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.category.CategoryActivity
import com.alvalin.instachap.controller.product.ProductActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.Product
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

/** J6 category listing and J7 product page, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private lateinit var server: ApiStubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @Test
    fun categoryListsProductsThenSubCategoriesAndOpensThem() {
        val activity = Robolectric.buildActivity(CategoryActivity::class.java, Intent().putExtra("category", "decor"))
            .setup().get()
        val rows = rows(activity.findViewById(R.id.category_list))
        // Products come before sub-categories, so row 1 is a product and row 3 is the Posters
        // sub-category.
        assertEquals(listOf("Single frame 15x20", "Four-photo frame", "Sixteen-photo frame", "Posters"), rows.map { name(it) })

        rows[1].performClick()
        val product = shadowOf(activity).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, product.component!!.className)
        // A product row passes its code under sub_category_product_id, the same extra openProduct
        // uses.
        assertEquals("frame234", product.getStringExtra("sub_category_product_id"))

        rows[3].performClick()
        val sub = shadowOf(activity).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, sub.component!!.className)
        // The recorded intent is replayed to build the sub-category screen, whose toolbar shows
        // the sub-category's name.
        val subActivity = Robolectric.buildActivity(CategoryActivity::class.java, sub).setup().get()
        assertEquals("Posters", subActivity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(listOf("Collage poster 50x70"), rows(subActivity.findViewById(R.id.category_list)).map { name(it) })
    }

    @Test
    fun deepLinkOpensTheCategoryOfItsId() {
        // The categoryId query parameter selects the category. With no name in the intent, the
        // toolbar falls back to the generic category title.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("instachap://category?categoryId=calendars"))
        val activity = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
        assertEquals(listOf("One-page calendar"), rows(activity.findViewById(R.id.category_list)).map { name(it) })
        assertEquals(activity.getString(R.string.category_title), activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun productPageShowsTheStubProductAndOrderOpensImageSelection() {
        val activity = openProduct("print10x15")
        assertEquals("Photo print 10x15", activity.findViewById<TextView>(R.id.titleText).text.toString())
        // The price text ends with a newline followed by the old price and the discounted price,
        // each with its unit, and only the old price is struck through.
        val price = activity.findViewById<TextView>(R.id.priceText).text as Spanned
        assertTrue(price.toString().endsWith("\n6,000تومان 5,000تومان"))
        assertEquals("6,000تومان", struck(price))

        val web = activity.findViewById<WebView>(R.id.detailWebView)
        assertEquals(View.VISIBLE, web.visibility)
        // The detail page is loaded from the stub's pages/product URL with the product code in the
        // query.
        assertEquals(server.baseUrl() + "pages/product?code=print10x15", shadowOf(web).lastLoadedUrl)
        // resize takes dp. Once the main looper has run, the WebView height is that value times
        // the density, so 120 at density 2.0 gives 240 px, and the progress bar is hidden.
        activity.resize(120f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals((120 * android.content.res.Resources.getSystem().displayMetrics.density).toInt(), web.layoutParams.height)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        activity.findViewById<Button>(R.id.orderButton).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SelectImageActivity::class.java.name, next.component!!.className)
        // Print products go to image selection, which receives the whole Product as JSON under the
        // product extra.
        assertEquals("print10x15", Gson().fromJson(next.getStringExtra("product"), Product::class.java).code)
    }

    @Test
    fun otherProductIsAddedToTheCartWhenLoggedInAndGoesToLoginOtherwise() {
        // A blank user code counts as logged out. The button reads add-to-cart, and clicking it
        // opens login with an empty images list.
        AppPreferences.INSTANCE.userCode = ""
        val loggedOut = openProduct("giftcard")
        assertEquals(loggedOut.getString(R.string.addToCart), loggedOut.findViewById<Button>(R.id.orderButton).text.toString())
        loggedOut.findViewById<Button>(R.id.orderButton).performClick()
        val login = shadowOf(loggedOut).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("[]", login.getStringExtra("images"))

        // With a real cart code from the stub and a non-blank user code, the click posts
        // addCartItem for that cart and product and then opens CartActivity.
        AppPreferences.INSTANCE.cartCode = StubCalls.post(server, "api/cart/getCartCode", StubCalls.json("IId", "catalog-test")).get("CartCode").asString
        AppPreferences.INSTANCE.userCode = "U-catalog"
        val activity = openProduct("giftcard")
        activity.findViewById<Button>(R.id.orderButton).performClick()
        // The request and the navigation happen after an asynchronous call, so both are awaited
        // rather than read at once.
        val request = await { server.lastRequest("api/cart/addCartItem") }
        assertEquals("giftcard", request.query["pCode"])
        assertEquals(AppPreferences.INSTANCE.cartCode, request.query["CartCode"])
        val cart = await { shadowOf(activity).nextStartedActivity }
        assertEquals("com.alvalin.instachap.controller.cart.CartActivity", cart.component!!.className)
    }

    /** The struck-through red part is the old price whatever the unit's length, also with no unit. */
    @Test
    fun oldPriceSpanCoversThePriceForAnyUnit() {
        val activity = openProduct("print10x15")
        // bindProduct is private and is made accessible, so a Product built from hand-written JSON
        // can be bound directly.
        val bind = ProductActivity::class.java.getDeclaredMethod("bindProduct", Product::class.java).apply { isAccessible = true }
        // A three-letter unit and an empty unit must both give a struck span of exactly the price
        // plus its unit, "12,000USD" and "12,000" respectively.
        for (unit in listOf("USD", "")) {
            val json = JsonObject().apply {
                addProperty("Code", "p"); addProperty("Name", "P"); addProperty("Type", "Print"); addProperty("IsActive", true)
                addProperty("Price", 12000); addProperty("DiscountedPrice", 9000); addProperty("PriceUnit", unit)
            }
            bind.invoke(activity, Gson().fromJson(json, Product::class.java))
            assertEquals("12,000$unit", struck(activity.findViewById<TextView>(R.id.priceText).text as Spanned))
        }
    }

    @Test
    fun inactiveProductCannotBeOrdered() {
        val activity = openProduct("print10x15")
        val bind = ProductActivity::class.java.getDeclaredMethod("bindProduct", Product::class.java).apply { isAccessible = true }
        // IsActive false must disable the order button and relabel it as unavailable.
        bind.invoke(activity, Gson().fromJson("""{"Code":"p","Type":"Print","Price":1,"DiscountedPrice":1,"IsActive":false}""", Product::class.java))
        val order = activity.findViewById<Button>(R.id.orderButton)
        assertFalse(order.isEnabled)
        assertEquals(activity.getString(R.string.unavailable), order.text.toString())
    }

    private fun openProduct(code: String): ProductActivity {
        val activity = Robolectric.buildActivity(ProductActivity::class.java, Intent().putExtra("sub_category_product_id", code))
            .setup().get()
        // The title is filled only once the product has been bound, so a non-empty title marks the
        // page as loaded.
        await { activity.findViewById<TextView>(R.id.titleText).text.takeIf { it.isNotEmpty() } }
        return activity
    }

    private fun rows(list: RecyclerView): List<View> {
        // Waits for an adapter with at least one item, then lays the list out at 1080x4000. Only
        // rows that fit in that height become children and are returned.
        await { list.adapter?.takeIf { it.itemCount > 0 } }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.productName).text.toString()

    private fun struck(text: Spanned): String {
        // single() fails the test unless there is exactly one strikethrough span, and the text it
        // covers is returned for comparison.
        val span = text.getSpans(0, text.length, StrikethroughSpan::class.java).single()
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()
    }
}

