/*
 * Provides a base activity that drives a side navigation drawer, a floating search overlay over a
 * cached product list, and the drawer header's login, logout and credit display. Subclasses call
 * setupDrawer, and setupSearch where wanted, after onCreate has set isEnglish, because the drawer
 * side is derived from it. Login changes flow through refreshLoginState, which updates the header,
 * reloads the server-driven menu group and, when the tracked activity is MainActivity, refreshes
 * its state and the credit line. The searchCollapsed flag is shared by the search button, the
 * overlay, the toggle animation and handleBack, and each path that opens or closes the search
 * flips or resets it.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.ShareActivity
import com.alvalin.instachap.controller.cart.CartActivity
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.controller.orders.MyOrdersActivity
import com.alvalin.instachap.controller.product.ProductActivity
import com.alvalin.instachap.controller.setting.SettingActivity
import com.alvalin.instachap.model.Factor
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.api.manager.AccountManager
import com.alvalin.instachap.model.api.manager.ProductManager
import com.alvalin.instachap.model.MenuItem as AppMenuItem
import org.json.JSONObject
import res.AppAnims
import res.AppDrawables
import res.AppStrings
import res.ViewIds
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import app.util.ViewUtils

/**
 * Holds drawer and search state for one activity instance; subclasses supply the layout that
 * contains every view id used here.
 */
abstract class NavDrawerActivity : BaseActivity() {
    private var userNameTextView: TextView? = null
    private lateinit var logoutImageView: ImageView

    /**
     * Set from outside through setCurrentActivity; cart and login refresh only take their
     * MainActivity paths when this is a MainActivity.
     */
    private var currentActivity: Activity? = null
    /**
     * True while the search field is hidden; opening flips it at the end of the toggle animation,
     * closing flips it right after hideSearchBar.
     */
    private var searchCollapsed = true
    /**
     * Filled by ensureProductsLoaded and read by filterProducts; stays empty until the search
     * button has been pressed once.
     */
    private var searchableProducts: List<Product> = ArrayList()
    /**
     * Decides the drawer edge: START for English, END otherwise, computed wherever the drawer is
     * opened or closed.
     */
    var isEnglish: Boolean = false
        private set

    /**
     * Wires the toggle, menu routing, header login and logout controls, and hides the home item
     * when searchEnabled is false; must run after onCreate so isEnglish is already set.
     */
    fun setupDrawer(searchEnabled: Boolean, toolbar: Toolbar?) {
        val versionTextView = findViewById<NavigationView>(ViewIds.mainNavigationView).getHeaderView(0)
            .findViewById<TextView>(ViewIds.versionTextView)
        // The filter keeps only digits and dots, so this literal is shown as it is written.
        versionTextView.text = "2.8.5".filter { it in '0'..'9' || it == '.' }

        if (toolbar != null) {
            val toggle = ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(ViewIds.drawerLayout),
                toolbar,
                AppStrings.drawerDescription,
                AppStrings.drawerDescription
            )
            findViewById<DrawerLayout>(ViewIds.drawerLayout).setDrawerListener(toggle)
            toggle.syncState()
            // Hides the toggle's own indicator, so the drawer is opened by the toolbar image
            // handled below.
            toggle.setDrawerIndicatorEnabled(false)
        }

        // Every branch returns true, so the tapped item is treated as selected even when a login
        // check blocks the navigation.
        findViewById<NavigationView>(ViewIds.mainNavigationView).setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                ViewIds.navHome -> {
                    startActivity(
                        Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                    // Home is reached by clearing the stack above MainActivity, and this activity
                    // is closed as well.
                    finish()
                }
                // The orders screen opens only when requireLogin returns true; otherwise nothing
                // else happens here.
                ViewIds.navMyOrders -> if (AppUtils.requireLogin(this)) {
                    startActivity(Intent(this, MyOrdersActivity::class.java))
                }
                ViewIds.navProfile -> startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra("url", TemporalDataBase.apiStaticLinks.profile)
                )
                ViewIds.navCart -> {
                    val activity = currentActivity
                    // Only MainActivity can supply a cart item; every other case, and a null
                    // result, passes an empty string in the extra.
                    val cartItem = if (activity is MainActivity) {
                        activity.getCartItemJson() ?: ""
                    } else {
                        ""
                    }
                    startActivity(Intent(this, CartActivity::class.java).putExtra("cart_item", cartItem))
                }
                // Credit and share open the same screen, told apart only by the boolean share_mode
                // extra.
                ViewIds.navCredit -> if (AppUtils.requireLogin(this)) {
                    startActivity(Intent(this, ShareActivity::class.java).putExtra("share_mode", false))
                }
                ViewIds.navShare -> if (AppUtils.requireLogin(this)) {
                    startActivity(Intent(this, ShareActivity::class.java).putExtra("share_mode", true))
                }
                ViewIds.navAction -> AppUtils.performNavAction()
                ViewIds.navSettings -> startActivity(Intent(this, SettingActivity::class.java))
            }
            true
        }

        // Captured once here, so the menu image keeps using the edge chosen at setup.
        val gravity = if (isEnglish) GravityCompat.START else GravityCompat.END
        if (toolbar != null) {
            toolbar.findViewById<ImageView>(ViewIds.drawerMenuImageView)?.setOnClickListener {
                if (findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(gravity)) {
                    findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(gravity)
                } else {
                    findViewById<DrawerLayout>(ViewIds.drawerLayout).openDrawer(gravity)
                }
            }
        }

        userNameTextView = findViewById<NavigationView>(ViewIds.mainNavigationView).getHeaderView(0)
            .findViewById<TextView>(ViewIds.userNameTextView)
        userNameTextView?.setTypeface(AppUtils.loadFont(this))

        logoutImageView = findViewById<NavigationView>(ViewIds.mainNavigationView).getHeaderView(0)
            .findViewById<ImageView>(ViewIds.logoutImageView)
        // After confirmation the stored user code, token and name are emptied and the id set to 0;
        // refreshLoginState then sees an empty user code and shows the logged-out header.
        logoutImageView.setOnClickListener {
            AppUtils.showConfirmDialog(this, AppStrings.logoutConfirm) {
                AppUtils.logAnalyticsEvent(this, "logout")
                userNameTextView?.text = getString(AppStrings.login)
                logoutImageView.visibility = View.GONE
                AppPreferences.setUserCode("")
                AppPreferences.setToken("")
                AppPreferences.setUserName("")
                AppPreferences.setUserId(0)
                refreshLoginState()
            }
        }

        // Logged-out users go to login with request code 1, which onActivityResult handles;
        // logged-in users get the same logout confirmation as the logout icon.
        userNameTextView?.setOnClickListener {
            if (AppPreferences.getUserCode().isEmpty()) {
                AppUtils.logAnalyticsEvent(this, "login")
                startActivityForResult(
                    Intent(this, LoginActivity::class.java).putExtra("is_login", 1),
                    1
                )
            } else {
                logoutImageView.callOnClick()
            }
        }

        val menu = findViewById<NavigationView>(ViewIds.mainNavigationView).menu
        AppUtils.applyFontToMenu(menu, AppUtils.loadFont(this))
        findViewById<NavigationView>(ViewIds.mainNavigationView).menu.findItem(ViewIds.navHome).isVisible =
            searchEnabled
    }

    // Uses the cached product list when present, otherwise downloads it before running the callback
    private fun ensureProductsLoaded(callback: Runnable) {
        // A non-empty cache skips the network, so a product list already saved by an earlier
        // search is reused.
        val cached = AppPreferences.getItems()

        // A null or empty cache triggers a download. The callback runs only if the download
        // returns products, and only then is the cache written; an empty list closes the bar.
        if (cached == null || cached.isEmpty()) {
            ProductManager.searchProduct(
                { response ->
                    findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
                    searchableProducts = Gson().fromJson(
                        response,
                        object : TypeToken<List<Product>>() {}.type
                    )
                    if (searchableProducts.isNotEmpty()) {
                        AppPreferences.setItems(searchableProducts)
                        callback.run()
                    } else {
                        hideSearchBar()
                    }
                },
                {
                    hideSearchBar()
                }
            )
        } else {
            findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            // The cache is used as it comes, with no new download and no write back.
            searchableProducts = cached as List<Product>
            callback.run()
        }
    }

    /**
     * Returns every search view to its closed look and re-enables the button, which also ends a
     * load that failed or found no products; it does not change searchCollapsed, so callers set
     * that themselves.
     */
    private fun hideSearchBar() {
        findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.GONE
        findViewById<EditText>(ViewIds.searchEditText).visibility = View.GONE
        findViewById<ListView>(ViewIds.searchResultListView).visibility = View.GONE
        findViewById<FloatingActionButton>(ViewIds.searchFab).setImageResource(
            AppDrawables.icSearch
        )
        findViewById<FloatingActionButton>(ViewIds.searchFab).isEnabled = true

        // The keyboard is dismissed through the button's window token so it does not stay over the
        // hidden field.
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            findViewById<FloatingActionButton>(ViewIds.searchFab).windowToken,
            0
        )
    }

    /**
     * Builds a chained animation: the button animation starts the search bar animation as it
     * begins, the field appears when that one starts and the result list when it ends.
     */
    private fun createSearchToggleAnimation(): Animation {
        val fadeOut = AnimationUtils.loadAnimation(this, AppAnims.fabAnimation)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                val fadeIn = AnimationUtils.loadAnimation(this@NavDrawerActivity, AppAnims.searchBarAnimation)
                fadeIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        findViewById<EditText>(ViewIds.searchEditText).visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) = Unit

                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<ListView>(ViewIds.searchResultListView).visibility = View.VISIBLE
                    }
                })
                findViewById<EditText>(ViewIds.searchEditText).startAnimation(fadeIn)
            }

            override fun onAnimationRepeat(animation: Animation) = Unit

            // Only the end of the button animation marks search as open and re-enables the button,
            // so a second tap cannot start another load while this plays.
            override fun onAnimationEnd(animation: Animation) {
                findViewById<FloatingActionButton>(ViewIds.searchFab).setImageResource(
                    AppDrawables.icClose
                )
                searchCollapsed = !searchCollapsed
                findViewById<FloatingActionButton>(ViewIds.searchFab).isEnabled = true
            }
        })
        return fadeOut
    }

    /**
     * Installs the three search entry points: overlay tap to close, button tap to toggle and
     * typing to filter.
     */
    fun setupSearch() {
        // A tap on the overlay outside the field closes search; the flag flips from open to
        // collapsed.
        findViewById<RelativeLayout>(ViewIds.searchLayout).setOnClickListener {
            hideSearchBar()
            searchCollapsed = !searchCollapsed
        }

        findViewById<FloatingActionButton>(ViewIds.searchFab).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(ViewIds.searchFab).setOnClickListener {
            // Clearing the text first runs the text listener with an empty query, which empties
            // the result list.
            findViewById<EditText>(ViewIds.searchEditText).setText("")
            // Disabled until the open animation ends or hideSearchBar runs, whichever happens
            // first.
            findViewById<FloatingActionButton>(ViewIds.searchFab).isEnabled = false
            if (searchCollapsed) {
                ensureProductsLoaded {
                    findViewById<FloatingActionButton>(ViewIds.searchFab).startAnimation(
                        createSearchToggleAnimation()
                    )
                }
            } else {
                hideSearchBar()
                searchCollapsed = !searchCollapsed
            }
        }

        findViewById<EditText>(ViewIds.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = Unit
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) =
                Unit

            // Each change re-filters the whole list and replaces the adapter and click handler.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterProducts(
                    s.toString(),
                    findViewById<ListView>(ViewIds.searchResultListView)
                )
            }
        })
    }

    /**
     * Back closes things in a fixed order: an open drawer first, then an open search, then the
     * exit dialog if asked for, and only then the normal back behaviour.
     */
    fun handleBack(showExitDialog: Boolean) {
        if (findViewById<DrawerLayout>(ViewIds.drawerLayout) != null &&
            findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(if (isEnglish) GravityCompat.START else GravityCompat.END)
        ) {
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(if (isEnglish) GravityCompat.START else GravityCompat.END)
        } else if (!searchCollapsed) {
            // Clicking the button while search is open runs its close branch, which hides the
            // views and flips the flag.
            findViewById<FloatingActionButton>(ViewIds.searchFab).performClick()
        } else if (showExitDialog) {
            AppUtils.showConfirmDialog(this, AppStrings.exitConfirm) {
                // The exit callback runs before finish on confirmation; declining leaves the
                // activity open.
                AppUtils.onAppExit()
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }

    fun isSearchCollapsed(): Boolean = searchCollapsed

    fun setSearchCollapsed(collapsed: Boolean) {
        searchCollapsed = collapsed
    }

    /**
     * For example, products named "Cab", "abc" and "AB" with query "ab" give the list "Cab",
     * "abc"; the query "x" gives an empty list and the no-result toast.
     */
    fun filterProducts(query: String, searchResultListView: ListView) {
        val matchedProducts = ArrayList<Product>()
        // Stays true only when no product matched; it drives the "no result" toast below.
        var noMatch = true

        for (product in searchableProducts) {
            // Matching is a case-sensitive substring test; a product without a name and an empty
            // query never match, so clearing the box empties the list without a toast.
            if (product.name?.contains(query) == true && query.isNotEmpty()) {
                matchedProducts.add(product)
                noMatch = false
            }
        }

        searchResultListView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            matchedProducts.map { product -> product.name ?: "" }
        )

        // Positions line up with matchedProducts because the adapter list is mapped from it in the
        // same order.
        searchResultListView.setOnItemClickListener { parent, view, position, id ->
            startActivity(
                Intent(this, ProductActivity::class.java)
                    .putExtra("sub_category_product_id", matchedProducts[position].code)
            )
        }

        if (noMatch && query.isNotEmpty()) {
            AppUtils.showToast(AppStrings.noSearchResult)
        }
    }

    /**
     * Brings the header, the logged-in group, the dynamic menu and, for MainActivity, page data
     * and credit in line with the stored user code.
     */
    fun refreshLoginState() {
        (findViewById<NavigationView>(ViewIds.mainNavigationView)?.getHeaderView(0)
            ?.findViewById<LinearLayout>(ViewIds.headerInfoLayout))?.visibility = View.VISIBLE

        // Skipped when setupDrawer has not run, since logoutImageView is only set there.
        if (userNameTextView != null) {
            // An empty user code means logged out: the header shows the login prompt and the
            // logged-in group is disabled and hidden.
            if (AppPreferences.getUserCode().isEmpty()) {
                userNameTextView!!.text = getString(AppStrings.login)
                logoutImageView.visibility = View.GONE
                findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupEnabled(
                    ViewIds.loggedInGroup,
                    false
                )
                findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupVisible(
                    ViewIds.loggedInGroup,
                    false
                )
            } else {
                findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupEnabled(
                    ViewIds.loggedInGroup,
                    true
                )
                findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupVisible(
                    ViewIds.loggedInGroup,
                    true
                )
                userNameTextView!!.text = AppPreferences.getUserName()
                logoutImageView.visibility = View.VISIBLE
            }
        }

        // The menu is reloaded in both states, because loadMenuItems sends the user code or
        // "null".
        if (findViewById<NavigationView>(ViewIds.mainNavigationView) != null) {
            invalidateOptionsMenu()
            loadMenuItems()
        }

        // The network check runs with its second argument false; MainActivity data and the credit
        // line refresh only when it passes.
        if (currentActivity != null && currentActivity is MainActivity && AppUtils.isNetworkAvailableShowingError(this, false)) {
            (currentActivity as MainActivity).loadInitialState()
            refreshFreeCredit()
        }
    }

    /**
     * Requests menu entries for this device and user, then rebuilds the dynamic group from the
     * Menus array of the response.
     */
    private fun loadMenuItems() {
        AccountManager.loadMenu(
            JsonObject().apply {
                addProperty(
                    "mobileId",
                    AppPreferences.getMobileId()
                )
                addProperty(
                    "UserCode",
                    AppPreferences.getUserCode().ifEmpty { "null" }
                )
            }
        ) { response ->
            val menuItems = JSONObject(response).getJSONArray("Menus").toString()
            populateMenu(
                Gson().fromJson(menuItems, object : TypeToken<List<AppMenuItem>>() {}.type)
            )
        }
    }

    private fun populateMenu(menuItems: List<AppMenuItem>) {
        // The old dynamic group is removed first, so repeated refreshes replace the entries rather
        // than adding duplicates.
        findViewById<NavigationView>(ViewIds.mainNavigationView).menu.removeGroup(ViewIds.dynamicMenuGroup)

        for (menuItem in menuItems) {
            // Every entry gets item id 0 and order 0, so entries stay in the order of the response
            // and the drawer's item listener finds no branch for them.
            val navMenuItem = findViewById<NavigationView>(ViewIds.mainNavigationView).menu.add(
                ViewIds.dynamicMenuGroup,
                0,
                0,
                menuItem.title
            )
            navMenuItem.setOnMenuItemClickListener {
                // Entries with section id 3 also log a support event before their link is opened.
                if (menuItem.sectionId == 3) {
                    AppUtils.logAnalyticsEvent(this, "support")
                }
                val url = menuItem.url
                // An entry without a url only logs, if anything; isOpenInBrowser chooses between
                // the external opener and the in-app web view.
                if (url != null) {
                    if (menuItem.isOpenInBrowser) {
                        ViewUtils.openUrl(this, url)
                    } else {
                        startActivity(
                            Intent(this, WebViewActivity::class.java).putExtra("url", menuItem.url)
                        )
                    }
                }
                // Returning false leaves the click unconsumed, so the navigation view's own item
                // listener still runs for it.
                false
            }

            // Icons load in the background at 100 by 100 and are set on the item when ready;
            // entries without an icon url have none.
            if (menuItem.iconUrl != null) {
                Glide.with(this)
                    .asBitmap()
                    .load(menuItem.iconUrl)
                    .into(object : SimpleTarget<Bitmap>(100, 100) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            navMenuItem.icon = BitmapDrawable(resources, resource)
                        }
                    })
            }
        }
    }

    /**
     * A logged-out user gets "-1" without a request; otherwise the credit field of the parsed
     * response is shown.
     */
    private fun refreshFreeCredit() {
        if (AppPreferences.getUserCode().isEmpty()) {
            updateCreditText("-1")
        } else {
            AccountManager.getFreeCredit(
                JsonObject().apply {
                    addProperty(
                        "UserCode",
                        AppPreferences.getUserCode()
                    )
                }
            ) { response ->
                updateCreditText(
                    Gson().fromJson(response, Factor::class.java).credit.toString()
                )
            }
        }
    }

    /**
     * Syncs the logged-in group with the user code, shows the header info and writes the credit
     * into the credit item's action view.
     */
    private fun updateCreditText(creditValue: String) {
        findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupVisible(
            ViewIds.loggedInGroup,
            AppPreferences.getUserCode().isNotEmpty()
        )
        findViewById<NavigationView>(ViewIds.mainNavigationView)
            .getHeaderView(0)
            .findViewById<LinearLayout>(ViewIds.headerInfoLayout).visibility = View.VISIBLE

        if (findViewById<NavigationView>(ViewIds.mainNavigationView) == null) {
            return
        }

        val creditTextView =
            findViewById<NavigationView>(ViewIds.mainNavigationView)
                .menu
                .findItem(ViewIds.navCredit)
                .actionView!!
                .findViewById<TextView>(ViewIds.creditTextView)

        val creditShareButton =
            findViewById<NavigationView>(ViewIds.mainNavigationView)
                .menu
                .findItem(ViewIds.navCredit)
                .actionView!!
                .findViewById<TextView>(ViewIds.creditShareTextView)

        if (creditTextView == null) {
            return
        }

        // Trimming lets " -1 " count as the marker too: it hides the amount and disables the share
        // control.
        creditTextView.visibility =
            if (creditValue.trim { it <= ' ' } == "-1") View.INVISIBLE else View.VISIBLE

        creditShareButton.isEnabled = creditValue.trim { it <= ' ' } != "-1"
        // For example "250" shows as 250 followed by the currency title, visible and with sharing
        // enabled.
        creditTextView.text = creditValue + " " + AppPreferences.getCurrencyTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled login, change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Code 1 is the login request from the header; a logged-in result with network
                // available refreshes everything, any other case shows the logged-out credit state
                // and disables the logged-in group.
                1 -> if (AppUtils.isNetworkAvailableShowingError(this, false) &&
                    AppPreferences.getUserCode().isNotEmpty()
                ) {
                    refreshLoginState()
                } else {
                    updateCreditText("-1")
                    findViewById<NavigationView>(ViewIds.mainNavigationView).menu.setGroupEnabled(
                        ViewIds.loggedInGroup,
                        false
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per creation, so the drawer side follows the locale stored when the activity
        // was created.
        isEnglish = AppPreferences.getLocaleName() == "en"
    }
}
