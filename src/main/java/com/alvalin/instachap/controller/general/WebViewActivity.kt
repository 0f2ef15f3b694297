package com.alvalin.instachap.controller.general

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import base.BaseActivity
import com.alvalin.instachap.databinding.ActivityWebViewBinding
import res.AppStrings
import app.util.AppUtils
import kotlin.LazyThreadSafetyMode

class WebViewActivity : BaseActivity() {

    /**
     * Inflated on first access, which happens in onCreate's setContentView. A failure there shows
     * a toast and closes the screen.
     */
    private val binding: ActivityWebViewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityWebViewBinding.inflate(layoutInflater)
    }

    inner class AuthWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // For example, ".../Instalogin#access_token=abc" yields "abc". A URL without the
            // fragment is returned unchanged, since nothing matches the prefix.
            if (url.startsWith("http://photoapp.example/Account/Instalogin")) {
                AppUtils.showToast(AppStrings.loginSuccess)
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "instagram_access_token",
                        url.replaceFirst(
                            "http://photoapp.example/Account/Instalogin#access_token=",
                            ""
                        )
                    )
                )
                finish()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true stops the WebView from trying to load the custom scheme.
            return if (url.startsWith("instachap://")) {
                finish()
                true
            } else if (url.startsWith("http://photoapp.example/Account/Instalogin")) {
                // The redirect is loaded explicitly so that onPageStarted sees it and extracts the
                // token.
                view.loadUrl(url)
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
                // Returning false lets the WebView load every other URL itself.
                false
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The default handling cancels loads with certificate errors
            super.onReceivedSslError(view, handler, error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setContentView(binding.root)
        } catch (e: Exception) {
            AppUtils.showToast(AppStrings.webViewUnavailable)
            finish()
            return
        }

        val url: String? = if (intent.extras != null)
            // The "" default turns a missing key into an empty string, which the check below
            // rejects.
            intent.extras!!.getString("url", "")
        else null

        // Only URLs containing "http" are opened. Anything else closes the screen without setting
        // a result.
        if (url.isNullOrEmpty() || !url.contains("http")) {
            finish()
            return
        }

        binding.webView.loadUrl(url)
        binding.webView.webViewClient = AuthWebViewClient()

        with(binding.webView.settings) {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Appends " [App Android/2.8.5]" to the WebView's default user agent.
            userAgentString = String.format("%s [%s/%s]",
                userAgentString,
                "App Android",
                "2.8.5")
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                binding.progressBar.visibility = if (progress < 100) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Handles only the key-down event of Back. Returning true consumes it so the activity is
        // not closed by the default handling.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
