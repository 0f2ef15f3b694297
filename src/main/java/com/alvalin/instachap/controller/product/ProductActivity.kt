/*
 * Shows one product fetched by the id in the intent: ProductManager returns JSON, Gson turns it
 * into a Product, and bindProduct fills the image slider, title, price and either the plain
 * description or a web view of the product body. The order button adds "Other" products to the
 * cart or sends them to login, and sends every other type to image selection. The web page reports
 * its content height through the AndroidFunction bridge, and resize then sets the web view height
 * on the UI thread.
 */
package com.alvalin.instachap.controller.product

import base.BaseActivity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.api.manager.ProductManager
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import res.AppStrings
import res.AppDrawables
import res.LayoutIds
import res.ViewIds
import java.util.ArrayList

@Suppress("DEPRECATION")
class ProductActivity : BaseActivity() {

    /**
     * Set from the "sub_category_product_id" extra; it keeps the empty-string default when the
     * intent has no extras.
     */
    private var productId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityProduct)

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClick(this, it) }

        loadProduct()
    }

    override fun onDestroy() {
        AppUtils.stopAutoSlide()
        super.onDestroy()
    }

    private fun loadProduct() {
        // With no extras nothing is requested and the screen stays unbound; otherwise the response
        // string is parsed and bound inside the callback.
        val args = intent.extras

        if (args != null) {
            productId = args.getString("sub_category_product_id")

            ProductManager.loadProduct(productId!!, { response ->
                val product = Gson().fromJson(response, Product::class.java)
                bindProduct(product)
            })
        }
    }

    private fun bindProduct(product: Product) {
        val images = ArrayList<String>()
        val imagesArray = product.productImages

        // A null image list or null paths are dropped, so the slider gets only non-null paths and
        // may get an empty list.
        if (imagesArray != null) {
            for (img in imagesArray) {
                val image = img.path

                if (image != null)
                    images.add(image)
            }
        }

        AppUtils.setupImageSlider(
            this,
            findViewById<LinearLayout>(ViewIds.pagerIndicatorLayout),
            findViewById<ViewPager>(ViewIds.detailSlider),
            images,
            6000
        )

        // This case-insensitive "Other" test matches the one in onOrderClick, so the label and the
        // click action stay in step.
        if (product.type.equals("Other", true))
            findViewById<Button>(ViewIds.orderButton).setText(AppStrings.addToCart)

        findViewById<TextView>(ViewIds.titleText).text = product.name ?: ""

        // When a body URL exists, the web view takes the place of the description, which is then
        // left unset.
        if (product.bodyUrl != null)
            setupWebView(product.bodyUrl!!)
        else
            findViewById<TextView>(ViewIds.descriptionText).text = product.description ?: ""

        // Set product price
        val price = AppUtils.formatThousands(product.price!!) + (product.priceUnit ?: "")
        val discountedPrice = AppUtils.formatThousands(product.discountedPrice) + (product.priceUnit ?: "")
        // This builds the size, a newline, the regular price, and the discounted price only when
        // it differs. If the formatted prices read "500" and "400", size "A4" and an empty unit
        // give "A4\n500 400". Equal prices give "A4\n500 " with a trailing space.
        val finalPrice = (product.productSize ?: "") + "\n$price ${if (product.discountedPrice != product.price) discountedPrice else ""}"

        if (product.discountedPrice == product.price) {
            findViewById<TextView>(ViewIds.priceText).text = finalPrice
        } else {
            // Both spans cover the first occurrence of the regular price text, striking it through
            // and colouring it red; in "A4\n500 400" that is indices 3 to 6.
            val priceSpan = SpannableString(finalPrice)
            priceSpan.setSpan(
                StrikethroughSpan(),
                finalPrice.indexOf(price),
                finalPrice.indexOf(price) + price.length,
                0
            )
            priceSpan.setSpan(
                ForegroundColorSpan(Color.RED),
                finalPrice.indexOf(price),
                finalPrice.indexOf(price) + price.length,
                0
            )
            findViewById<TextView>(ViewIds.priceText).text = priceSpan
        }

        // A disabled button delivers no clicks, so the listener attached below does nothing for
        // inactive products.
        if (!product.isActive) {
            findViewById<Button>(ViewIds.orderButton).setText(AppStrings.unavailable)
            findViewById<Button>(ViewIds.orderButton).isEnabled = false
            findViewById<Button>(ViewIds.orderButton).isClickable = false
            findViewById<Button>(ViewIds.orderButton).setBackgroundResource(AppDrawables.disabledButtonBackground)
        }

        findViewById<Button>(ViewIds.orderButton).setOnClickListener { onOrderClick(product, this, it)}
    }

    private fun onOrderClick(product: Product, activity: ProductActivity, v: View?) {
        if (product.type.equals("Other", true)) {
            // Login is judged by a non-empty stored user code; logged-out users reach
            // LoginActivity with subID 74, the product JSON and an empty image list.
            if (AppPreferences.getUserCode().isNotEmpty()) {
                AppUtils.addToCart(product.code, "", 1, 1, activity, ArrayList(), product)
            } else {
                val i = Intent(activity, LoginActivity::class.java)
                    .putExtra("subID", 74)
                    .putExtra("product", Gson().toJson(product))
                    .putExtra("images", Gson().toJson(ArrayList<ImageObject>()))

                activity.startActivity(i)
            }
        } else {
            AppUtils.logAnalyticsEvent(activity, "select_image")

            val i = Intent(activity, SelectImageActivity::class.java)
                .putExtra("product", Gson().toJson(product))

            activity.startActivity(i)
        }
    }

    private fun setupWebView(uri: String) {
        findViewById<WebView>(ViewIds.detailWebView).visibility = View.VISIBLE
        // The spinner stays visible until resizeWebView hides it.
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE

        findViewById<WebView>(ViewIds.detailWebView).settings.loadWithOverviewMode = true
        findViewById<WebView>(ViewIds.detailWebView).settings.useWideViewPort = true
        findViewById<WebView>(ViewIds.detailWebView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(ViewIds.detailWebView).settings.domStorageEnabled = true
        // Page scripts see this activity as "AndroidFunction"; only methods marked
        // @JavascriptInterface, here resize, can be called.
        findViewById<WebView>(ViewIds.detailWebView).addJavascriptInterface(this, "AndroidFunction")
        // Returning true for ACTION_MOVE consumes drags, so the web view does not scroll itself
        // and is instead sized to its full content.
        findViewById<WebView>(ViewIds.detailWebView).setOnTouchListener { view, motionEvent -> motionEvent.action == MotionEvent.ACTION_MOVE }

        findViewById<WebView>(ViewIds.detailWebView).loadUrl(uri)
        findViewById<WebView>(ViewIds.detailWebView).webViewClient = ProductWebViewClient()

        findViewById<WebView>(ViewIds.detailWebView).settings.javaScriptEnabled = true
    }

    class ProductWebViewClient: WebViewClient() {
        // Reports the content height back to resize() through the JavaScript interface
        override fun onPageFinished(view: WebView, url: String) {
            view.loadUrl("javascript:AndroidFunction.resize(document.getElementsByClassName('container')[0].scrollHeight)")
        }

        /**
         * The older error callback, covered by the deprecation suppression, swaps the failing page
         * for a blank one.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            view.loadUrl("about:blank")
        }
    }

    @JavascriptInterface
    fun resize(height: Float) {
        // Bridge calls arrive off the UI thread, so the view update is posted with runOnUiThread.
        runOnUiThread { resizeWebView(height, this) }
    }

    private fun resizeWebView(height: Float, activity: ProductActivity) {
        // The page height is scaled by the system screen density; for example, 1200 at density
        // 2.75 becomes 3300 pixels.
        val pixels = (height * Resources.getSystem().displayMetrics.density).toInt()
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        val params = findViewById<WebView>(ViewIds.detailWebView).layoutParams
        params.height = pixels
        findViewById<WebView>(ViewIds.detailWebView).layoutParams = params
    }

    private fun onBackClick(activity: ProductActivity, v: View?) {
        activity.onBackPressed()
    }

}
