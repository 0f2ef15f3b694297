/*
 * Drives the picker's Instagram tab end to end against the stub server. The login button launches
 * the web screen with the stub's authorize URL, and the stub's redirect is fed to that screen's
 * WebViewClient. The web screen's result is then handed back to the picker. setUp points both
 * Instagram endpoints at the stub through system properties and clears the stored token, so every
 * run starts logged out. The test counts media requests to show that each page was fetched, then
 * taps two grid cells to check the selection count in the action button.
 */
package com.alvalin.instachap.catalog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.await
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import java.net.HttpURLConnection
import java.net.URL

/** J9: Instagram login through the stub's OAuth page, then every media page in the picker's tab. */
@RunWith(RobolectricTestRunner::class)
class InstagramImportTest {
    private lateinit var server: ApiStubServer

    @Before
    fun setUp() {
        server = TestServer.start()
        System.setProperty("instachap.instagram.auth", server.baseUrl() + "oauth/authorize/")
        System.setProperty("instachap.instagram.api", server.baseUrl() + "v1/users/self/media/recent")
        // An empty token is the logged-out state the assertions below expect: the login layout is
        // visible and the action button is hidden.
        AppPreferences.INSTANCE.instagramToken = ""
    }

    @Test
    fun oauthResultStoresTheTokenAndAllMediaPagesLoad() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectImageActivity::class.java)
            .putExtra("product", SelectImageTest.product("print10x15"))
        val activity = Robolectric.buildActivity(SelectImageActivity::class.java, intent).setup().get()
        // Switches to the second pager page, which holds the login layout. The await { true }
        // returns on its first pass, so it only idles the main looper once to let the switch
        // settle.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        await { true }
        val action = activity.findViewById<Button>(R.id.actionButton)
        assertEquals(View.GONE, action.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginLayout).visibility)

        activity.findViewById<Button>(R.id.loginButton).performClick()
        // nextStartedActivityForResult takes the intent the login button started. That same intent
        // is reused to build the web screen and as the request when the result is delivered.
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(WebViewActivity::class.java.name, login.component!!.className)
        val authUrl = login.getStringExtra("url")!!
        assertTrue(authUrl, authUrl.startsWith(server.baseUrl() + "oauth/authorize/?"))

        // The stub's OAuth page redirects to redirect_uri#access_token=...; the web screen catches that.
        val connection = URL(authUrl).openConnection() as HttpURLConnection
        // Without this, HttpURLConnection would follow the 302 itself and the Location header
        // could not be read.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        val redirect = connection.getHeaderField("Location")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, login).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        // Calls the client's onPageStarted directly with the redirect URL, as a real WebView
        // navigating there would. The web screen must then finish with RESULT_OK and the stub's
        // token.
        shadowOf(webView).webViewClient.onPageStarted(webView, redirect, null)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        val result = shadowOf(web).resultIntent
        assertEquals(server.lastInstagramToken(), result.getStringExtra("instagram_access_token"))

        // A lambda, so the count can be taken before and after the result is delivered. The
        // difference must be exactly three, one per media page.
        val mediaRequests = { server.requests().count { it.path().contains("media/recent") } }
        val before = mediaRequests()
        // Delivers the web screen's result to the picker as the reply to the login request. This
        // is what starts saving the token and paging through the media.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result)
        val grid = activity.findViewById<RecyclerView>(R.id.imagesRecyclerView)
        // Three pages of three posts: five images, a carousel of two, a video that is skipped.
        await { grid.adapter?.takeIf { it.itemCount == 7 } }
        assertEquals(server.lastInstagramToken(), AppPreferences.INSTANCE.instagramToken)
        assertEquals(3, mediaRequests() - before)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginLayout).visibility)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loggedInText).visibility)

        // Measuring and laying the grid out at 1080x4000 gives it a size, so RecyclerView creates
        // child views to click. Children 0 and 3 are two different cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        grid.getChildAt(0).performClick()
        grid.getChildAt(3).performClick()
        // Two taps select two images, so the action label is the string formatted with 2.
        assertEquals(activity.getString(R.string.select_image_action, 2), action.text.toString())
    }
}
