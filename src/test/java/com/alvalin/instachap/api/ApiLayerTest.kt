/*
 * Drives the app's network managers and AppUtils against the stub server under Robolectric and
 * checks both sides of each call. On the app side it checks callbacks, toasts, dialogs and started
 * activities; on the server side it checks the recorded requests. setUp makes sure the shared stub
 * is running and the API host points at it, then builds a bare BaseActivity as the context the
 * managers are given. Replies arrive on the main looper, so every wait goes through await, which
 * pumps that looper until a captured value turns non-null. newCart, cart and product wrap the
 * callback APIs so they return plain values.
 */
package com.alvalin.instachap.api

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.widget.TextView
import app.util.AppPreferences
import app.util.AppUtils
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.model.CartResponse
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.manager.AccountManager
import com.alvalin.instachap.model.api.manager.CartManager
import com.alvalin.instachap.model.api.manager.InstagramManager
import com.alvalin.instachap.model.api.manager.ProductManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The API layer through the app's managers and ApiClient against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {
    private lateinit var server: ApiStubServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // TestServer keeps one server for the whole run, so carts and requests from earlier tests
        // may still be on it.
        server = TestServer.start()
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    }

    /**
     * Polls for up to 10 s. Each round runs the work posted to the main looper and then returns
     * the first non-null value. A callback that never fires ends in an AssertionError instead of a
     * hang.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves await with the value as soon as the supplier yields one.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no reply within 10 s")
    }

    private fun newCart(): String {
        var reply: String? = null
        // A random first argument keeps each User distinct across calls and tests.
        CartManager.getCartCode(User(java.util.UUID.randomUUID().toString(), "+98", "", "", ""), { reply = it })
        // The reply is raw JSON text. Its CartCode field is stored in AppPreferences as the
        // current cart code before it is returned.
        val code = JsonObject::class.java.cast(Gson().fromJson(await { reply }, JsonObject::class.java)).get("CartCode").asString
        AppPreferences.INSTANCE.cartCode = code
        return code
    }

    private fun cart(code: String): CartResponse {
        var reply: String? = null
        // The failure callback does nothing, so a failed reply leaves reply null and await ends in
        // its 10 s AssertionError.
        CartManager.getCart(true, activity, JsonObject().apply { addProperty("CartCode", code) }, { reply = it }, { })
        return Gson().fromJson(await { reply }, CartResponse::class.java)
    }

    private fun product(code: String): Product {
        var reply: String? = null
        ProductManager.loadProduct(code, { reply = it })
        return Gson().fromJson(await { reply }, Product::class.java)
    }

    @Test
    fun addToCartStartsTheUploadOfTheNewItem() {
        val cartCode = newCart()
        val product = product("print10x15")
        val images = arrayListOf(ImageObject("/sdcard/a.jpg"), ImageObject("/sdcard/b.jpg"))

        // The image count passed here is images.size, 2, which the server sees as picCount further
        // down.
        AppUtils.addToCart(product.code, "caption", 1, images.size, activity, images, product)

        val upload = await { shadowOf(activity).nextStartedActivity }
        assertEquals("com.alvalin.instachap.controller.upload.UploadImagesActivity", upload.component!!.className)
        // The item code the server gave the new item (it shows in the cart once its photos are in).
        assertTrue(upload.getStringExtra("cart_code")!!.startsWith("I"))
        assertTrue(cart(cartCode).cartItems!!.isEmpty())
        assertEquals("caption", upload.getStringExtra("caption"))
        // The images extra is a JSON list, so a count of 2 shows that both ImageObjects were
        // passed on to the upload screen.
        assertEquals(2, Gson().fromJson<List<ImageObject>>(upload.getStringExtra("images"), object : TypeToken<List<ImageObject>>() {}.type).size)
        // The default of true makes this check fail if the extra is missing, not only if it is
        // true.
        assertFalse(upload.getBooleanExtra("is_from_cart", true))
        val request = server.lastRequest("api/cart/addCartItem")
        assertEquals("print10x15", request.query()["pCode"])
        assertEquals("2", request.query()["picCount"])
        // Every request carries the stored language and currency.
        assertEquals("3", request.header("Language"))
        assertEquals("4", request.header("Currency"))
    }

    @Test
    fun productWithoutImagesGoesToTheCartAndItsEditIsSubmittedAfterTheDeletions() {
        val cartCode = newCart()
        val giftCard = product("giftcard")

        // An empty image list is the no-photo path: the flow goes straight to CartActivity instead
        // of the upload screen.
        AppUtils.addToCart(giftCard.code, "", 1, 1, activity, ArrayList(), giftCard)
        assertEquals("com.alvalin.instachap.controller.cart.CartActivity",
            await { shadowOf(activity).nextStartedActivity }.component!!.className)
        val cart = cart(cartCode)
        val item = cart.cartItems!!.single()
        // 100000 is the gift card's total at quantity 1. The next line checks that the server's
        // total agrees with the one computed from the items.
        assertEquals(100000L, cart.calculatedTotalPrice())
        assertEquals(cart.totalPrice, cart.calculatedTotalPrice())

        // Each queued photo id is removed in turn; then, with no new photos, the item is submitted
        // and the screen returns RESULT_OK.
        TemporalDataBase.INSTANCE.photoIdsToDelete.addAll(listOf("p1", "p2"))
        AppUtils.removeDeletedPhotos(activity, 0, item, giftCard, emptyList(), false, "new title")

        // Waits for the screen to finish, which is the last step of the submit. await needs a
        // non-null value, hence true or null.
        await { if (activity.isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(TemporalDataBase.INSTANCE.photoIdsToDelete.isEmpty())
        // Filters all recorded requests, not just the last one, so the assertion also checks that
        // the removals arrived in queue order, p1 then p2.
        val removed = server.requests().filter { it.path() == "upload/removePhoto" }.map { Gson().fromJson(it.body(), JsonObject::class.java).get("photoId").asString }
        assertEquals(listOf("p1", "p2"), removed)
        // The Title of the succeed request is the new title that was passed to
        // removeDeletedPhotos.
        assertEquals("new title", Gson().fromJson(server.lastRequest("api/cart/succeed").body(), JsonObject::class.java).get("Title").asString)
    }

    @Test
    fun okFalseCallsOnFailAndToastsTheServerMessage() {
        var failure: String? = null
        var success: String? = null
        CartManager.deleteCartItem(activity, "no-such-item", { success = it }, { failure = it })

        // onFail receives an empty string here, not the message; the server's message goes to the
        // toast instead.
        assertEquals("", await { failure })
        assertEquals(null, success)
        assertEquals("Cart item not found", ShadowToast.getTextOfLatestToast())
        // The loading dialog is closed once the reply is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun messageCode501CallsOnFailWith501() {
        val cartCode = newCart()
        // Makes the next getCart reply carry message code 501.
        server.failNextWith501("api/cart/getCart")
        var failure: String? = null
        CartManager.getCart(false, null, JsonObject().apply { addProperty("CartCode", cartCode) }, { }, { failure = it })

        assertEquals("501", await { failure })

        // Any other code is a failure too (it reached neither callback).
        server.failNextWithCode("api/cart/getCart", "502")
        // Reset so that await below waits for the second reply and cannot return the old 501.
        failure = null
        CartManager.getCart(false, null, JsonObject().apply { addProperty("CartCode", cartCode) }, { }, { failure = it })
        // A 502 reaches onFail as an empty string, unlike 501, which is passed through as its
        // code.
        assertEquals("", await { failure })
    }

    @Test
    fun aBuildThatIsNotDebuggableLogsNoBodies() {
        // Synchronized because OkHttp may log from its own threads while the test thread reads the
        // list.
        val logged = java.util.Collections.synchronizedList(ArrayList<String>())
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() = Unit
            override fun close() = Unit
        }
        // Listens on the java.util.logging logger named after OkHttpClient, which is the logger
        // OkHttp's platform logging writes to on the JVM.
        val logger = Logger.getLogger(OkHttpClient::class.java.name)
        logger.addHandler(handler)
        // The finally block removes the handler even if newCart fails, so the handler does not
        // collect logs in later tests.
        try { newCart() } finally { logger.removeHandler(handler) }

        // Confirms the test build really is non-debuggable; otherwise the check below would prove
        // nothing.
        assertEquals(0, activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        // CartCode appears in the getCartCode reply body, so any logged body would contain it. On
        // failure the message prints everything that was logged.
        assertTrue(logged.toString(), logged.none { it.contains("CartCode") })
    }

    @Test
    fun popupMessageOfTheReplyIsShownInADialog() {
        // The device token is set to popup-device before checkVersion. The reply for that token is
        // expected to carry a popup message.
        AppPreferences.INSTANCE.firebaseToken = "popup-device"
        AccountManager.checkVersion(activity)

        // takeIf keeps the loop polling until the latest dialog is actually showing, not merely
        // created.
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val message = dialog.findViewById<TextView>(R.id.txtMessage).text.toString()
        assertTrue(message, message.startsWith("Spring offer"))
        assertEquals("See offers", dialog.findViewById<TextView>(R.id.btnRight).text.toString())
        // The left button closes the popup, as the next assertion checks.
        dialog.findViewById<TextView>(R.id.btnLeft).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun httpErrorToastsTheMessageOfTheErrorBody() {
        // A GET on a POST endpoint answers 405 with {"Ok":false,"Message":...}.
        InstagramManager.getInstagramImagesPagination(activity, server.baseUrl() + "api/cart/getCart") { }

        // The toast shows the Message field of the 405 body, not the HTTP status text, which shows
        // the error body is parsed.
        assertEquals("Use POST for /api/cart/getCart", await { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun arrayRepliesReachOnSuccessAsAJsonArray() {
        var reply: String? = null
        ProductManager.searchProduct({ reply = it }, { })

        // The reply string is a JSON array of products, and poster35 must be among them.
        val products = Gson().fromJson<List<Product>>(await { reply }, object : TypeToken<List<Product>>() {}.type)
        assertNotNull(products.firstOrNull { it.code == "poster35" })
    }
}
