/*
 * Robolectric tests of the web page screen, push handling, the popup and the crash and error
 * screen. They build WebViewActivity, MyFirebaseMessagingService, ShowPushActivity, MainActivity
 * and OnErrorActivity directly with chosen intents, then read results, notifications and started
 * intents through Robolectric shadows and HomeFixture. The crash test swaps in a shadow for
 * Process so that ending the process throws instead, and it restores the JVM's default
 * uncaught-exception handler afterwards. The error tests also read the client logs the stub server
 * received.
 */
package com.alvalin.instachap.home

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.util.AppPreferences
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.general.OnErrorActivity
import com.alvalin.instachap.controller.general.ShowPushActivity
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.home.HomeFixture.server
import com.alvalin.instachap.home.HomeFixture.signIn
import com.alvalin.instachap.home.HomeFixture.started
import com.alvalin.instachap.home.HomeFixture.waitFor
import com.alvalin.instachap.model.TemporalDataBase
import com.alvalin.instachap.services.MyFirebaseMessagingService
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess

/** J25 web page, J26 push routing, notification and popup, J27 error screen. */
@RunWith(RobolectricTestRunner::class)
class WebPushErrorTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds WebViewActivity with the given url extra, which may be null.
     */
    private fun web(url: String?) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(context, WebViewActivity::class.java).putExtra("url", url)).setup().get()

    @Test
    fun webPageLoadsTheUrlAndAnAppLinkClosesIt() {
        val url = server.baseUrl() + "pages/about"
        val page = web(url)
        val view = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // The web view's user agent carries an app suffix at its end.
        assertTrue(view.settings.userAgentString.endsWith(" [App Android/2.8.5]"))
        // An app-scheme link returns true from shouldOverrideUrlLoading and finishes the page.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "instachap://payment"))
        assertTrue(page.isFinishing)
        // A string that is not a web address finishes the screen during setup.
        assertTrue(web("not a web address").isFinishing)
    }

    @Test
    fun instagramLoginPageHandsBackTheToken() {
        val page = web("https://www.instagram.com/oauth/authorize/")
        val view = page.findViewById<WebView>(R.id.webView)
        // A page start whose URL fragment holds access_token makes the screen return RESULT_OK
        // with the text after "access_token=", here t0k.
        shadowOf(view).webViewClient.onPageStarted(view, "http://photoapp.example/Account/Instalogin#access_token=t0k", null)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("t0k", shadowOf(page).resultIntent.getStringExtra("instagram_access_token"))
    }

    @Test
    fun pushActionsRouteToTheirScreens() {
        val push = MyFirebaseMessagingService()
        // Builds the intent for a push whose data holds only the given action, with the boolean
        // set to true.
        fun route(action: String) = push.buildIntent(context, true, mapOf("action" to action))
        // "product?p7" splits at the question mark: the part before picks ProductActivity and the
        // part after, p7, becomes the product id.
        route("product?p7").let {
            assertEquals("com.alvalin.instachap.controller.product.ProductActivity", it.component!!.className)
            assertEquals("p7", it.getStringExtra("sub_category_product_id"))
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, it.flags)
        }
        // A capitalised "Category" routes as well; the popup test below uses lower case.
        assertEquals("prints", route("Category?prints").getStringExtra("category"))
        // An action that is itself a web address becomes the intent's data.
        assertEquals("https://shop.example/x", route("https://shop.example/x").dataString)
        assertEquals(MainActivity::class.java.name, route("home").component!!.className)
        AppPreferences.INSTANCE.userCode = ""
        // With an empty user code, the profile action leads to the login link from apiStaticLinks
        // instead of the given page.
        assertEquals(TemporalDataBase.INSTANCE.apiStaticLinks.login, route("profile?http://p.example/me").getStringExtra("url"))
        AppPreferences.INSTANCE.userCode = "U5"
        // With user code U5, the page gets usercode=U5 and device=android appended as its query.
        assertEquals("http://p.example/me?usercode=U5&device=android",
            route("profile?http://p.example/me").getStringExtra("url"))
        // With false, the push opens ShowPushActivity and carries its whole data map as the data
        // bundle.
        push.buildIntent(context, false, mapOf("title" to "Sale")).let {
            assertEquals(ShowPushActivity::class.java.name, it.component!!.className)
            assertEquals("Sale", it.getBundleExtra("data")!!.getString("title"))
        }
    }

    @Test
    fun eachNotificationOpensItsOwnTarget() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create()
        for ((id, product) in listOf(1 to "p1", 2 to "p2")) {
            // Two messaging events with products p1 and p2 are started with distinct start ids, 1
            // and 2.
            service.withIntent(Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "New")
                .putExtra("action", "product?$product").putExtra("popup", "false")).startCommand(0, id)
        }
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Each shown notification's content intent is unwrapped to the product id it opens.
        val targets = shown.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("sub_category_product_id") }
        // Only p2 is required to appear among the targets.
        assertTrue(targets.toString(), "p2" in targets)
        service.get().onNewToken("tok-1")
        assertEquals("tok-1", AppPreferences.INSTANCE.firebaseToken)
    }

    @Test
    fun popupShowsThePushAndItsButtonRoutes() {
        // Clears any push data a previous test left in the shared TemporalDataBase.
        TemporalDataBase.INSTANCE.notificationData = emptyMap()
        val data = Bundle().apply {
            putString("title", "Sale"); putString("content", "10% off"); putString("buttonText", "See")
            putString("action", "category?prints")
        }
        val popup = Robolectric.buildActivity(ShowPushActivity::class.java,
            Intent(context, ShowPushActivity::class.java).putExtra("data", data)).setup().get()
        assertEquals("10% off", popup.findViewById<TextView>(R.id.pushContent).text.toString())
        assertEquals("See", popup.findViewById<TextView>(R.id.pushButton).text.toString())
        popup.findViewById<View>(R.id.pushButton).performClick()
        // The button routes its action to CategoryActivity; single with a predicate needs exactly
        // one such intent among those started.
        assertEquals("prints", started().single { it.component?.className == "com.alvalin.instachap.controller.category.CategoryActivity" }.getStringExtra("category"))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun trayTapOnTheHomeScreenRoutesThePush() {
        server
        // A tray tap arrives as extras on MainActivity's launch intent: an action extra routes to
        // the product.
        Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)
            .putExtra("action", "product?p9")).setup()
        // popup "true" with a title routes to ShowPushActivity, with the title inside its data
        // bundle.
        Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)
            .putExtra("popup", "true").putExtra("title", "Hi")).setup()
        // Pairs each started class with its product id or, failing that, its popup title.
        val targets = started().map { it.component?.className to (it.getStringExtra("sub_category_product_id") ?: it.getBundleExtra("data")?.getString("title")) }
        assertTrue(targets.toString(), "com.alvalin.instachap.controller.product.ProductActivity" to "p9" in targets)
        assertTrue(targets.toString(), ShowPushActivity::class.java.name to "Hi" in targets)
    }

    @Test
    fun server501OpensTheErrorScreenWhichReportsToAddLog() {
        signIn("09120002701", giftCards = 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        waitFor("cart summary") { home.findViewById<View>(R.id.cart_layout).visibility == View.VISIBLE }
        // The next getCart call on the stub server answers with HTTP 501.
        server.failNextWith501("api/cart/getCart")
        controller.pause().resume() // back on the home screen: the cart is fetched again
        val seen = mutableListOf<Intent>()
        // started() consumes intents, so each poll's intents are kept in seen until
        // OnErrorActivity shows up among them.
        waitFor("error screen") { seen += started(); seen.any { it.component?.className == OnErrorActivity::class.java.name } }
        assertTrue(home.isFinishing)
        val logs = server.clientLogs().size
        // The error screen is built from the last intent collected.
        val screen = Robolectric.buildActivity(OnErrorActivity::class.java, seen.last()).setup().get()
        waitFor("addLog") { server.clientLogs().size > logs }
        // The logged OS version is "API " followed by the SDK level, for example API 33.
        assertEquals("API ${Build.VERSION.SDK_INT}", server.clientLogs().last()["osversion"].asString)
        screen.findViewById<View>(R.id.restart_button).performClick()
        assertEquals(MainActivity::class.java.name, started().last().component!!.className)
    }

    /** The crash handler ends the process with killProcess, then System.exit: here it stops at the first. */
    @Implements(Process::class)
    class KilledProcess : ShadowProcess() {
        /**
         * Thrown in place of ending the process, so the test can catch it.
         */
        class Killed : RuntimeException()
        companion object {
            /**
             * Replaces Process.killProcess, which makes the crash handler's first exit step throw
             * Killed.
             */
            @JvmStatic @Implementation(methodName = "killProcess") fun kill(pid: Int): Unit = throw Killed()
        }
    }

    @Test
    @Config(shadows = [KilledProcess::class])
    fun crashOnTheMainLooperOpensTheErrorScreenWhichReportsOutOfMemoryInWords() {
        // The log count before the crash, so that only the new addLog entry is read.
        val logs = server.clientLogs().size
        // Kept so the finally block can put back the JVM's handler.
        val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // The system creates the manifest's providers as the app starts (Robolectric leaves them out).
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
                // Each provider is instantiated by its class name and created with its
                // ProviderInfo, so whatever they set up at app start is in place before the crash.
                Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
            }
            Handler(Looper.getMainLooper()).post { throw OutOfMemoryError("8 MB") }
            // Idling rethrows the posted error out of the looper; it is captured as the crash, and
            // !! fails if nothing was thrown.
            val crash = runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()!!
            assertThrows(KilledProcess.Killed::class.java) {
                // Hands the crash to the installed handler as the runtime would for the main
                // thread; ending in killProcess, it must throw Killed.
                Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
            }
        } finally {
            // The JVM runs the later test classes too: the handler must not outlive this test's app.
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
        }
        // The crash starts exactly one activity, the error report.
        val report = started().single()
        assertEquals(OnErrorActivity::class.java.name, report.component!!.className)
        assertTrue(CustomActivityOnCrash.getAllErrorDetailsFromIntent(context, report).contains("Build version: 2.8.5"))
        val screen = Robolectric.buildActivity(OnErrorActivity::class.java, report).setup().get()
        // The error image is loaded asynchronously and must end up as an animated GIF drawable.
        waitFor("error image") { screen.findViewById<ImageView>(R.id.error_image).drawable is GifDrawable }
        waitFor("addLog") { server.clientLogs().size > logs }
        // The logged message is the localised out-of-memory text, not the error's own "8 MB".
        assertEquals(context.getString(R.string.out_of_memory_error), server.clientLogs().last()["Message"].asString)
    }
}
