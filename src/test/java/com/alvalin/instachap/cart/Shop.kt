package com.alvalin.instachap.cart

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import app.util.AppPreferences
import com.alvalin.instachap.TestServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test fixture: a signed-in customer with a cart on the stub server, set up over its HTTP API. */
object Shop {
    private val http = OkHttpClient()
    private var mobiles = 9120000000L + (System.nanoTime() % 1000000) * 100

    fun post(path: String, body: JsonObject = JsonObject()): JsonObject {
        val request = Request.Builder().url(TestServer.start().baseUrl() + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        http.newCall(request).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    fun json(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        pairs.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /** Signs a new customer in and stores the user and cart codes as the app does after login. */
    fun signIn(): String {
        val mobile = (mobiles++).toString()
        post("api/instaAccount/AuthenticateV2", json("Mobile" to mobile, "CountryCode" to "98"))
        val code = TestServer.start().lastSmsCode(mobile)
        val user = post("api/instaAccount/confirmCodeV2", json("Mobile" to mobile, "CountryCode" to "98",
            "activationCode" to code, "ReagentCode" to "")).get("UserCode").asString
        val cart = post("api/cart/getCartCode", json("UserCode" to user, "UserDeviceId" to "")).get("CartCode").asString
        AppPreferences.INSTANCE.setUserCode(user)
        AppPreferences.INSTANCE.setCartCode(cart)
        return user
    }

    /** Adds a product; photo products get one uploaded photo and are marked complete. */
    fun addItem(product: String, count: Int = 1, photos: Int = 0): String {
        val cart = AppPreferences.INSTANCE.getCartCode()
        val item = post("api/cart/addCartItem?CartCode=$cart&pCode=$product&ItemCount=$count&picCount=$photos&portrait=true&white=true")
            .get("CartItemCode").asString
        repeat(photos) {
            val part = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "p$it.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(64) { b -> b.toByte() })).build()
            http.newCall(Request.Builder().url(TestServer.start().baseUrl() +
                "upload/RUploadPhoto?CartItemCode=$item&fileName=p$it.jpg").post(part).build()).execute().close()
        }
        if (photos > 0) post("api/cart/succeed", json("CartItemCode" to item))
        return item
    }

    /** A shipping address on the cart (and in the customer's book), as AddressActivity leaves it. */
    fun addAddress(name: String = "Sara") = post("api/shipping/addShippingAddress", JsonObject().apply {
        addProperty("CartCode", AppPreferences.INSTANCE.getCartCode()); addProperty("lang", "fa")
        add("Address", json("Name" to name, "State" to 1, "City" to "Tehran", "Address" to "Azadi 1",
            "PostalCode" to "1234567890", "Telephone" to "0211234567", "Mobile" to "09121234567"))
    })
}

/** Runs the main looper (frames included) until the condition holds; network replies come from OkHttp threads. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/** All texts shown in the activity's window and in the latest dialog. */
fun shownTexts(activity: Activity): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) }
    return out
}
