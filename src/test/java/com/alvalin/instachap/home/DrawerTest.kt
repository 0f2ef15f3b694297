/*
 * Robolectric tests that drive the home screen's navigation drawer and its search bar. Each test
 * builds a MainActivity through HomeFixture, sometimes after signing a user up on the stub server.
 * It waits for the asynchronous replies, then taps menu items, the header, back or the search
 * field. It then checks the intents started, the preferences cleared and the views shown or
 * hidden. HomeFixture.started drains the application's queue of started intents, so a check first
 * empties the queue and then reads what one action added.
 */
package com.alvalin.instachap.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.drawerlayout.widget.DrawerLayout
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.ShareActivity
import com.alvalin.instachap.controller.StubCalls
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.controller.orders.MyOrdersActivity
import com.alvalin.instachap.controller.setting.SettingActivity
import com.alvalin.instachap.home.HomeFixture.home
import com.alvalin.instachap.home.HomeFixture.idle
import com.alvalin.instachap.home.HomeFixture.server
import com.alvalin.instachap.home.HomeFixture.signIn
import com.alvalin.instachap.home.HomeFixture.started
import com.alvalin.instachap.home.HomeFixture.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J3 navigation drawer (items, server menu, credit, login header, logout, back) and J4 search. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * The drawer's NavigationView; its menu is both searched for items and used to perform them.
     */
    private fun nav(home: MainActivity) = home.findViewById<NavigationView>(R.id.mainNavigationView)

    /**
     * Empties the started-intent queue, performs the item as a menu tap with no flags, and returns
     * the one intent it caused; single() fails the test if the item started none or several.
     */
    private fun tap(home: MainActivity, item: MenuItem): Intent {
        started()
        (nav(home).menu as MenuBuilder).performItemAction(item, 0)
        return started().single()
    }

    private fun tap(home: MainActivity, id: Int) = tap(home, nav(home).menu.findItem(id))

    /**
     * The class name of the started activity, or null when the intent has no component, as for an
     * ACTION_VIEW intent.
     */
    private fun Intent.target() = component?.className

    /** Lets the drawer's slide finish: software drawing runs its computeScroll steps. */
    private fun settle(home: MainActivity) = repeat(20) {
        // Twenty rounds of 50 ms advance the main looper by a second in all, so the drawer
        // animation's time passes.
        idle(50)
        val root = home.window.decorView
        // Drawing the whole window into a bitmap of its size is what runs computeScroll;
        // createBitmap rejects a zero width or height, so the window must already be laid out.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Signs in with one gift card so that the drawer shows the logged-in items and a credit and
     * the home screen holds a cart, then follows each item to its screen.
     */
    @Test
    fun drawerItemsOpenTheirScreens() {
        // The returned user code reappears below in the profile URL.
        val user = signIn("09120000301", giftCards = 1)
        val home = home()
        val menu = nav(home).menu
        // The credit lives in the navCredit item's action view; the !! fails the test if that item
        // has none.
        val credit = menu.findItem(R.id.navCredit).actionView!!.findViewById<TextView>(R.id.creditTextView)
        // Menu size, credit text and cart JSON all fill asynchronously, so the test waits for all
        // three before tapping.
        waitFor("menu, credit and cart") {
            menu.size() > 8 && credit.text.isNotEmpty() && home.cartItemJson != null
        }
        // The credit reads as the amount, one space, then the currency title, for example "20000 "
        // followed by that title.
        assertEquals("20000 " + AppPreferences.INSTANCE.currencyTitle, credit.text.toString())
        assertEquals(MyOrdersActivity::class.java.name, tap(home, R.id.navMyOrders).target())
        tap(home, R.id.navProfile).let {
            assertEquals(WebViewActivity::class.java.name, it.target())
            assertEquals(server.baseUrl() + "pages/profile?userCode=$user", it.getStringExtra("url"))
        }
        tap(home, R.id.navCart).let {
            // The cart screen receives the very cart JSON the home screen loaded, as the cart_item
            // extra.
            assertEquals("com.alvalin.instachap.controller.cart.CartActivity", it.target())
            assertEquals(home.cartItemJson, it.getStringExtra("cart_item"))
        }
        tap(home, R.id.navCredit).let {
            assertEquals(ShareActivity::class.java.name, it.target())
            // The default of true means a missing extra would fail here, so the credit item must
            // pass share_mode false explicitly.
            assertFalse(it.getBooleanExtra("share_mode", true))
        }
        // Here the default is false, so the share item must set share_mode to true; both items
        // open the same ShareActivity.
        assertTrue(tap(home, R.id.navShare).getBooleanExtra("share_mode", false))
        assertEquals(SettingActivity::class.java.name, tap(home, R.id.navSettings).target())
        // These two items are found by their English titles; getValue throws if a title is absent.
        val byTitle = (0 until menu.size()).map { menu.getItem(it) }.associateBy { it.title.toString() }
        assertEquals(server.baseUrl() + "pages/about", tap(home, byTitle.getValue("About us")).getStringExtra("url"))
        tap(home, byTitle.getValue("Offers")).let {
            // Offers leaves the app through an ACTION_VIEW intent with the page as its data, not
            // as a url extra.
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(server.baseUrl() + "pages/offers", it.dataString)
        }
    }

    @Test
    fun logoutClearsTheUserAndHidesTheLoggedInItems() {
        signIn("09120000302")
        val home = home()
        val menu = nav(home).menu
        // The logout icon only becomes visible once the logged-in drawer has loaded.
        waitFor("logged-in drawer") { home.findViewById<View>(R.id.logoutImageView).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.logoutImageView).performClick()
        // Logout asks first; clicking the dialog's btnRight confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        idle()
        assertEquals("", AppPreferences.INSTANCE.userCode)
        assertFalse(menu.findItem(R.id.navMyOrders).isVisible)
        val header = home.findViewById<TextView>(R.id.userNameTextView)
        assertEquals(home.getString(R.string.login), header.text.toString())
        // Empties the queue so the request read next is the one from the header click.
        started()
        header.performClick()
        val login = org.robolectric.Shadows.shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.target())
        assertEquals(1, login.requestCode)
        // Once logged out, the share item leads to LoginActivity instead of ShareActivity.
        assertEquals(LoginActivity::class.java.name, tap(home, R.id.navShare).target())
    }

    @Test
    fun loginFromTheHeaderShowsTheMobileThatLogoutClears() {
        // Only registers the mobile on the server; unlike HomeFixture.signIn it sets no app user
        // code, so the header starts as the login prompt.
        StubCalls.signUp(server, "9120000303")
        val home = home()
        val header = home.findViewById<TextView>(R.id.userNameTextView)
        header.performClick()
        // The header starts LoginActivity for a result; the request's intent both builds the login
        // screen and is used to hand the result back.
        val request = org.robolectric.Shadows.shadowOf(home).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        login.findViewById<EditText>(R.id.mobileEditText).setText("9120000303")
        StubCalls.tap(login.findViewById(R.id.getPhoneButton))
        waitFor("code page") { login.findViewById<View>(R.id.loginButton).visibility == View.VISIBLE }
        // The activation code is the last SMS code the stub server kept for this mobile.
        login.findViewById<EditText>(R.id.activationCodeEditText).setText(server.lastSmsCode("9120000303"))
        StubCalls.tap(login.findViewById(R.id.loginButton))
        waitFor("login") { login.isFinishing }
        // Robolectric does not deliver the result by itself, so RESULT_OK with no data is handed
        // to the home screen by hand.
        org.robolectric.Shadows.shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null)
        // The mobile was typed without a leading zero, yet the header shows it as 09120000303.
        waitFor("header") { header.text.toString() == "09120000303" }
        home.findViewById<View>(R.id.logoutImageView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        // No idling happens between the confirm click and these checks, so the header and the
        // stored mobile are reset within the click.
        assertEquals(home.getString(R.string.login), header.text.toString())
        assertEquals("", AppPreferences.INSTANCE.userMobile)
    }

    @Test
    fun backClosesTheEnglishDrawerThenAsksBeforeExit() {
        // Sets the English locale before the screen is built.
        AppPreferences.INSTANCE.localeName = "en"
        val home = home()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        home.findViewById<View>(R.id.drawerMenuImageView).performClick()
        settle(home)
        assertTrue(drawer.isDrawerOpen(nav(home)))
        // With the drawer open, the first back only closes it and leaves the activity running.
        home.onBackPressed()
        settle(home)
        assertFalse(drawer.isDrawerOpen(nav(home)))
        assertFalse(home.isFinishing)
        // The second back asks in a dialog, and confirming it finishes the activity.
        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun searchFiltersAndOpensTheProduct() {
        AppPreferences.INSTANCE.items = null
        val home = home()
        home.findViewById<View>(R.id.searchFab).performClick()
        waitFor("search bar") { home.findViewById<View>(R.id.searchLayout).visibility == View.VISIBLE }
        idle(1000)
        assertFalse(home.isSearchCollapsed())
        // The stub's search list holds a product without a name, which matches no query.
        home.findViewById<EditText>(R.id.searchEditText).setText("frame")
        val list = home.findViewById<ListView>(R.id.searchResultListView)
        // Of the search list, the three named products containing "frame" match, in this order;
        // results are compared as the adapter's items.
        assertEquals(listOf("Single frame 15x20", "Four-photo frame", "Sixteen-photo frame"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })
        started()
        // Clicking position 0 opens the first result, whose product id is frame15.
        list.performItemClick(null, 0, 0)
        started().single().let {
            assertEquals("com.alvalin.instachap.controller.product.ProductActivity", it.target())
            assertEquals("frame15", it.getStringExtra("sub_category_product_id"))
        }
        // With search open, back collapses the search bar rather than leaving the screen.
        home.onBackPressed()
        assertEquals(View.GONE, home.findViewById<View>(R.id.searchLayout).visibility)
        assertTrue(home.isSearchCollapsed())
    }
}
