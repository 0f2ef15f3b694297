package com.alvalin.instachap.controller.product_type

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.manager.CartManager
import com.alvalin.instachap.model.api.manager.ProductManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.alvalin.instachap.controller.StubCalls
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.UUID

/** Shared steps of the arrange and upload tests: stub-server replies, image files, dialogs. */
object ArrangeFixtures {
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T> await(value: () -> T?): T = StubCalls.await(value)

    /** A signed-in user with a fresh cart of the stub server. */
    fun signIn(): String {
        var reply: String? = null
        CartManager.getCartCode(User().apply { iid = UUID.randomUUID().toString() }, { reply = it })
        val code = Gson().fromJson(await { reply }, JsonObject::class.java).get("CartCode").asString
        AppPreferences.INSTANCE.cartCode = code
        AppPreferences.INSTANCE.userCode = "U-" + UUID.randomUUID()
        return code
    }

    fun product(code: String): Product {
        var reply: String? = null
        ProductManager.loadProduct(code, { reply = it }, false)
        return Gson().fromJson(await { reply }, Product::class.java)
    }

    /** n JPEG files of size x size pixels, as ImageObjects made as the picker makes them (ImagePreparationTask). */
    fun images(n: Int, size: Int = 1200): ArrayList<ImageObject> = ArrayList((1..n).map {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "img-${UUID.randomUUID()}.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ImageObject(file.path)
    })

    /** Confirms the latest two-button dialog (its right button), if one is showing. */
    fun confirmDialog(): Boolean {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return false
        if (!dialog.isShowing) return false
        dialog.findViewById<View>(R.id.btnRight)?.performClick() ?: dialog.findViewById<View>(R.id.btnPrimary)?.performClick() ?: return false
        idle()
        return true
    }

    fun lastStarted(activity: Activity) = shadowOf(activity).nextStartedActivityForResult
}
