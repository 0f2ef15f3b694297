package com.alvalin.instachap.edit

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.util.AppUtils
import com.alvalin.instachap.cart.waitUntil
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.api.manager.ProductManager
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration

/** Photos, products and waiting for the edit tests. */
object EditFixtures {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A w×h JPEG with a colour gradient (so filters change it) in the app's pictures folder. */
    fun photo(name: String, w: Int, h: Int): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        for (x in 0 until w) {
            paint.color = Color.rgb(40 + 180 * x / w, 120, 200 - 150 * x / w)
            canvas.drawLine(x.toFloat(), 0f, x.toFloat(), h.toFloat(), paint)
        }
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    fun waitFor(what: String, condition: () -> Boolean) {
        if (!condition()) waitUntil(what, condition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** The product as ProductActivity receives it: loadProduct from the stub server. */
    fun product(code: String): Product {
        TestServer.start()
        AppUtils.initialize(app)
        var product: Product? = null
        ProductManager.loadProduct(code, { product = Gson().fromJson(it, Product::class.java) }, false)
        waitFor("product $code") { product != null }
        return product!!
    }
}

/** The cropper asks EGL for its largest texture size; there is no EGL here: 2048, its own fallback. */
@Implements(className = "com.canhub.cropper.BitmapUtils", isInAndroidSdk = false)
class ShadowCropperTextureSize {
    @Implementation
    fun getMaxTextureSize(): Int = 2048
}
