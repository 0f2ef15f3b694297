/*
 * Robolectric tests of the app start and the first-launch intro. They check the home screen's
 * server calls and cart summary, a cart handed back through a new intent, and the offline retry.
 * They also check that the intro opens only once and keeps its slides through a back press.
 * Server-backed tests use HomeFixture's stub server, and HomeFixture.started reads and consumes
 * the started intents.
 */
package com.alvalin.instachap.home

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.util.AppPreferences
import app.util.AppUtils
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.IntroActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.home.HomeFixture.find
import com.alvalin.instachap.home.HomeFixture.home
import com.alvalin.instachap.home.HomeFixture.server
import com.alvalin.instachap.home.HomeFixture.signIn
import com.alvalin.instachap.home.HomeFixture.started
import com.alvalin.instachap.home.HomeFixture.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1 app start and home screen, J2 first-launch intro. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun homeLoadsCategoriesAndCartSummaryFromTheServer() {
        signIn("09120000101", giftCards = 1)
        // Counting requests before the screen starts leaves signIn's own calls out of the checked
        // paths.
        val from = server.requests().size
        val home = home()
        val cart = home.findViewById<View>(R.id.cart_layout)
        waitFor("cart summary") { cart.visibility == View.VISIBLE }
        // The stub server serves five categories and two banners.
        assertEquals(5, home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.category_list).adapter!!.itemCount)
        assertEquals(2, home.findViewById<ViewPager>(R.id.banner_pager).adapter!!.count)
        assertEquals(View.GONE, home.findViewById<View>(R.id.loading_layout).visibility)
        assertEquals("1", home.findViewById<TextView>(R.id.cart_count).text.toString())
        // The total is formatted with thousands separators and followed directly by the currency
        // title, with no space, unlike the drawer credit.
        assertEquals(AppUtils.formatThousands(100000L) + AppPreferences.INSTANCE.currencyTitle,
            home.findViewById<TextView>(R.id.cart_total_price).text.toString())
        // Paths are lower-cased so the comparison ignores case.
        val paths = server.requests().drop(from).map { it.path().lowercase() }
        assertEquals("api/support/checkbaseurl", paths.first())
        val order = listOf("api/instaaccount/checkmessage", "api/instaaccount/loadurls", "api/product/loadcategories1",
            "api/cart/getcartcode", "api/cart/getcart").map { paths.indexOf(it) }
        // All five calls must appear, but order is enforced only for categories, then cart code,
        // then cart; the path list is the failure message.
        assertTrue(paths.toString(), order.none { it < 0 } && order[2] < order[3] && order[3] < order[4])
        assertTrue(home.cartItemJson!!.contains("giftcard"))
    }

    @Test
    fun cartHandedBackByTheCartScreenIsShown() {
        signIn("09120000103", giftCards = 1)
        // Built directly instead of via HomeFixture.home, so nothing waits for categories.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val count = controller.get().findViewById<TextView>(R.id.cart_count)
        waitFor("cart summary") { count.text.toString() == "1" }
        // A new intent carrying cart JSON with three empty items sets the count to 3 at once, with
        // no idling.
        controller.newIntent(android.content.Intent().putExtra("cart_item", """{"CartItems":[{},{},{}]}"""))
        assertEquals("3", count.text.toString())
    }

    @Test
    fun offlineShowsRetryWhichLoadsOnceOnline() {
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // The real network info is kept so it can be restored for the retry.
        val online = network.activeNetworkInfo
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null)
        server
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The no-connection layout is checked right after setup, without waiting.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.no_connection_layout).visibility)
        shadowOf(network).setActiveNetworkInfo(online)
        home.findViewById<View>(R.id.retry_button).performClick()
        waitFor("categories") { home.findViewById<View>(R.id.loading_layout).visibility == View.GONE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.no_connection_layout).visibility)
    }

    @Test
    fun introOpensOnTheFirstLaunchOnly() {
        server
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first launch starts only IntroActivity; the second starts nothing, so the first
        // launch's state persists across activities.
        assertEquals(listOf(IntroActivity::class.java.name), started().map { it.component!!.className })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(emptyList<Any>(), started())
    }

    @Test
    fun introShowsTwoSlidesAndIgnoresBack() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // HomeFixture.find walks the view tree for the first ViewPager; !! fails if there is none.
        assertEquals(2, find(intro.window.decorView, ViewPager::class.java)!!.adapter!!.count)
        intro.onBackPressed()
        assertFalse(intro.isFinishing)
    }
}
