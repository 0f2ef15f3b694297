/*
 * Home screen that chains network steps on start: resolveBaseUrl asks AccountManager for the base
 * URL, then checks the version, loads the API URLs and calls loadCategories. loadCategories fills
 * the category list and banner pager and then either requests a cart code, whose callbacks store
 * it and call refreshLoginState, or calls refreshLoginState directly. The cart box in the header
 * shows the item count and total from a cart JSON, taken either from the "cart_item" intent extra
 * or from fetchCart, and that JSON is kept so it can be handed to CartActivity. Network failures
 * switch the header to a no-connection layout whose retry button restarts the chain. All views are
 * looked up through findCachedView, which caches them in viewCache.
 */
package com.alvalin.instachap.controller.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.navigation.BannerPagerAdapter;
import app.navigation.NavDrawerActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.alvalin.instachap.controller.IntroActivity;
import com.alvalin.instachap.controller.cart.CartActivity;
import com.alvalin.instachap.model.Banner;
import com.alvalin.instachap.model.CartItem;
import com.alvalin.instachap.model.CartResponse;
import com.alvalin.instachap.model.CategoryList;
import com.alvalin.instachap.model.Product;
import com.alvalin.instachap.model.User;
import com.alvalin.instachap.model.api.ApiClient;
import com.alvalin.instachap.model.api.manager.AccountManager;
import com.alvalin.instachap.model.api.manager.CartManager;
import com.alvalin.instachap.model.api.manager.ProductManager;
import com.alvalin.instachap.services.MyFirebaseMessagingService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kotlin.Unit;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

import res.LayoutIds;
import res.ViewIds;

import adapter.CategoryAdapter;

public final class MainActivity extends NavDrawerActivity {
    /**
     * Becomes true once the base URL request has answered; until then onResume does not refresh
     * the login state.
     */
    private boolean resumeRefresh;
    /**
     * The last cart JSON given to renderCart; it stays null until a cart has been rendered.
     */
    private String cartItemJson;
    private CategoryAdapter categoryAdapter;
    /**
     * View cache keyed by boxed view ids, filled lazily by findCachedView.
     */
    public Map viewCache = new LinkedHashMap<>();

    @Override
    public void onBackPressed() {
        super.handleBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = AppPreferences.INSTANCE;
        // The intro screen is started on top, but this activity still finishes its own setup below
        // it.
        if (preferences.isFirstLaunch()) {
            Intent intent = new Intent(this, IntroActivity.class);
            this.startActivity(intent);
        }
        this.setContentView(this.isEnglish() ? LayoutIds.activity_main_en : LayoutIds.activity_main);
        // The stub's layout must be set before it is inflated; a ViewStub can be inflated only
        // once, so this sequence must run only once per activity.
        View toolbarStub = findCachedView(ViewIds.toolbar_stub);
        ((ViewStub) toolbarStub).setLayoutResource(LayoutIds.toolbar_layout);
        ((ViewStub) this.findCachedView(ViewIds.toolbar_stub)).inflate();
        this.setCurrentActivity(this);
        // Starts the network chain that loads the base URL, the categories and the cart.
        this.resolveBaseUrl();
        RelativeLayout.LayoutParams params;
        // For English, the cart box is aligned to the parent's right edge, and the header image is
        // aligned left and centered.
        if ("en".equals(preferences.getLocaleName())) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ((LinearLayout) this.findCachedView(ViewIds.cart_layout)).setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ((ImageView) this.findCachedView(ViewIds.header_image)).setLayoutParams(params);
        }

        // Any exception from handling a notification-launch intent is ignored so the home screen
        // still opens.
        try {
            (new MyFirebaseMessagingService()).startFromIntent(this.getIntent(), this);
        } catch (Exception e) {
        }

        RecyclerView categoryList = (RecyclerView) this.findCachedView(ViewIds.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        MainActivity activity = this;
        ((NestedScrollView) this.findCachedView(ViewIds.main_scroll)).setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // Hide the FAB while scrolling down, closing its menu first if it is open
                    if (scrollY > oldScrollY) {
                        if (!activity.isSearchCollapsed()) {
                            ((FloatingActionButton) activity.findCachedView(ViewIds.searchFab)).performClick();
                        }
                        activity.findCachedView(ViewIds.searchFab).setVisibility(View.GONE);
                    } else {
                        activity.findCachedView(ViewIds.searchFab).setVisibility(View.VISIBLE);
                    }
                });
        ((LinearLayout) this.findCachedView(ViewIds.cart_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The cart screen gets the last rendered cart JSON, which is null if no cart has
                // been shown yet.
                activity.startActivity((new Intent(activity, CartActivity.class)).putExtra("cart_item", activity.getCartItemJson()));
            }
        });
        ((ImageView) this.findCachedView(ViewIds.error_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Tapping the cart error image retries the cart request and shows the spinner in
                // its place.
                activity.findCachedView(ViewIds.cart_progress).setVisibility(View.VISIBLE);
                activity.findCachedView(ViewIds.error_image).setVisibility(View.GONE);
                activity.fetchCart();
            }
        });
        ((Button) this.findCachedView(ViewIds.retry_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Retry after a connection failure restarts the whole chain from the base URL
                // request.
                activity.findCachedView(ViewIds.no_connection_layout).setVisibility(View.GONE);
                activity.findCachedView(ViewIds.loading_layout).setVisibility(View.VISIBLE);
                activity.resolveBaseUrl();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean restart = false;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // A true "restart" extra reloads; a "cart_item" extra (the cart screen's last cart) is shown.
            if (extras != null && extras.getBoolean("restart")) {
                restart = true;
            }
        }

        // A restart request takes priority over a new cart extra.
        if (restart) {
            this.resolveBaseUrl();
        } else if (intent != null && intent.hasExtra("cart_item")) {
            // loadInitialState reads getIntent(), so the new intent must replace the old one
            // before it is called.
            this.setIntent(intent);
            this.loadInitialState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.resumeRefresh) {
            this.refreshLoginState();
        }
    }

    /**
     * Resets the cart area to a loading state and then chooses one of three paths. With an empty
     * user code the no-connection layout is hidden and the spinner and cart box are hidden. With a
     * null or empty "cart_item" extra the cart is fetched, but only when a cart code is stored.
     * Otherwise the extra's JSON is rendered directly.
     */
    public final void loadInitialState() {
        ((ProgressBar) findCachedView(ViewIds.cart_progress)).setVisibility(View.VISIBLE);
        ((ImageView) findCachedView(ViewIds.error_image)).setVisibility(View.GONE);
        ((LinearLayout) findCachedView(ViewIds.cart_layout)).setVisibility(View.GONE);
        AppPreferences preferences = AppPreferences.INSTANCE;
        if (preferences.getUserCode().length() == 0) {
            // setCartVisible(true) is used here only to hide the no-connection layout; the cart
            // box it shows is hidden again on the next lines.
            this.setCartVisible(true);
            ((ProgressBar) this.findCachedView(ViewIds.cart_progress)).setVisibility(View.GONE);
            ((LinearLayout) this.findCachedView(ViewIds.cart_layout)).setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("cart_item") == null || "".equals(getIntent().getStringExtra("cart_item")) || !getIntent().hasExtra("cart_item")) {
            if (preferences.getCartCode().length() > 0) {
                this.fetchCart();
            }
        } else {
            String cartItem = this.getIntent().getStringExtra("cart_item");
            this.renderCart(cartItem);
        }
    }

    /**
     * Parses a cart reply and updates the header and the drawer. The cart box is visible only when
     * the reply has at least one item; for example, a reply with three items sets the count text
     * to "3", and the total is the formatted calculatedTotalPrice followed by the currency title.
     */
    private final void renderCart(String json) {
        this.setCartVisible(true);
        // The JSON is stored before parsing, so the cart screen receives even a reply that fails
        // to parse as a cart.
        this.cartItemJson = json;
        CartResponse response = new Gson().fromJson(json, CartResponse.class);
        List<CartItem> items = response != null ? response.getCartItems() : null;
        this.findCachedView(ViewIds.cart_layout).setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
        this.findCachedView(ViewIds.cart_progress).setVisibility(View.GONE);
        this.findCachedView(ViewIds.error_image).setVisibility(View.GONE);
        // A reply that parses to no cart leaves only the cart box hidden.
        if (response == null) {
            return;
        }
        List<CartItem> cartItems = response.getCartItems();
        ((TextView) this.findCachedView(ViewIds.cart_count)).setText(String.valueOf(cartItems != null ? Integer.valueOf(cartItems.size()) : null));
        ((TextView) this.findCachedView(ViewIds.cart_total_price)).setText(AppUtils.INSTANCE.formatThousands(Long.valueOf(response.calculatedTotalPrice())) + AppPreferences.INSTANCE.getCurrencyTitle());
        // The drawer's cart entry is enabled only when the cart has items; the view and menu
        // lookups are null-checked because either may be absent.
        MenuItem cartMenuItem = null;
        NavigationView navigationView = (NavigationView) this.findCachedView(ViewIds.mainNavigationView);
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            if (menu != null) {
                cartMenuItem = menu.findItem(ViewIds.navCart);
            }
        }
        if (cartMenuItem != null) {
            List<CartItem> menuCartItems = response.getCartItems();
            cartMenuItem.setEnabled(menuCartItems != null && !menuCartItems.isEmpty());
        }
    }

    /**
     * The cart box and the no-connection layout are always toggled as opposites.
     */
    private final void setCartVisible(boolean visible) {
        if (visible) {
            this.findCachedView(ViewIds.no_connection_layout).setVisibility(View.GONE);
            this.findCachedView(ViewIds.cart_layout).setVisibility(View.VISIBLE);
        } else {
            this.findCachedView(ViewIds.no_connection_layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.cart_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the user sent with the cart-code request: mobile and reagent code are empty, and both
     * the device id and the iid use the stored Firebase token.
     */
    private final User createUser(String userCode) {
        User user = new User();
        String empty = "";
        user.setMobile(empty);
        user.setReagentCode(empty);
        AppPreferences preferences = AppPreferences.INSTANCE;
        user.setUserDeviceId(preferences.getFirebaseToken());
        user.setIid(preferences.getFirebaseToken());
        user.setUserCode(userCode);
        return user;
    }

    /**
     * Requests the stored cart. On success the reply is rendered; an error of "501" opens the
     * error screen, and any other error swaps the spinner for the error image, which can be tapped
     * to retry.
     */
    private final void fetchCart() {
        JsonObject params = new JsonObject();
        AppPreferences preferences = AppPreferences.INSTANCE;
        params.addProperty("CartCode", preferences.getCartCode());
        params.addProperty("OS", "Android");
        // A fixed version label is sent rather than one read at run time.
        params.addProperty("AppVersion", "android-20805");
        params.addProperty("UserDeviceId", preferences.getFirebaseToken());
        CartManager.INSTANCE.getCart(false, this, params, it -> {
            this.renderCart((String) it);
            return Unit.INSTANCE;
        }, it -> {
            String error = (String) it;
            if ("501".equals(error)) {
                AppUtils.INSTANCE.openErrorScreen(this);
            } else {
                this.findCachedView(ViewIds.cart_progress).setVisibility(View.GONE);
                this.findCachedView(ViewIds.error_image).setVisibility(View.VISIBLE);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The CartCodeCallback stores the returned cart code before it runs callback, so callback can
     * rely on the saved code.
     */
    private final void requestCartCode(Function0 callback) {
        CartManager.INSTANCE.getCartCode(this.createUser(AppPreferences.INSTANCE.getUserCode()), new CartCodeCallback(callback), this);
    }

    private final void resolveBaseUrl() {
        // The drawer is set up again on every call, including retries.
        this.setupDrawer(false, (Toolbar) this.findCachedView(ViewIds.toolbar));
        if (AppUtils.INSTANCE.isNetworkAvailableShowingError(this, false)) {
            AccountManager.INSTANCE.checkBaseUrl(it -> {
                // Set before parsing, so onResume refreshes the login state even when the reply
                // has no usable base URL.
                this.resumeRefresh = true;
                try {
                    ApiClient client = ApiClient.INSTANCE;
                    // A reply that is not JSON or has no "BaseUrl" key throws here and leaves the
                    // current base URL unchanged.
                    String baseUrl = new JSONObject((String) it).getString("BaseUrl");
                    client.setBaseUrl(baseUrl);
                } catch (Exception e) {
                    // keep the current base URL when the response has none
                }
                AccountManager manager = AccountManager.INSTANCE;
                manager.checkVersion(this);
                manager.getApiUrls(AppPreferences.INSTANCE.getUserCode());
                // The category load runs whether or not a new base URL was set.
                this.loadCategories();
                return Unit.INSTANCE;
            });
        } else {
            this.setCartVisible(false);
        }
    }

    /**
     * Loads the categories and banners. Everything in the success handler, including hiding the
     * loading layout, runs only when the reply contains a category list.
     */
    private final void loadCategories() {
        ProductManager.INSTANCE.loadCategories(it -> {
            CategoryList list = new Gson().fromJson((String) it, CategoryList.class);
            List<Product> categories = list.getCategories();
            if (categories != null) {
                this.categoryAdapter = new CategoryAdapter(categories);
                RecyclerView categoryList = (RecyclerView) this.findCachedView(ViewIds.category_list);
                categoryList.setAdapter(this.categoryAdapter);
                ((RecyclerView) this.findCachedView(ViewIds.category_list)).setNestedScrollingEnabled(false);
                ArrayList<Banner> banners = list.getBanners();
                if (banners != null && !banners.isEmpty()) {
                    ((ViewPager) this.findCachedView(ViewIds.banner_pager)).setAdapter(new BannerPagerAdapter(this, list.getBanners()));
                    ((ViewPager) this.findCachedView(ViewIds.banner_pager)).setCurrentItem(list.getBanners().size() - 1);
                    this.findCachedView(ViewIds.banner_pager).setVisibility(View.VISIBLE);
                    AppUtils utils = AppUtils.INSTANCE;
                    ((ViewPager) this.findCachedView(ViewIds.banner_pager)).setPageMargin(utils.dpToPx(-40));
                    if (list.getBanners().size() == 1) {
                        ((ViewPager) this.findCachedView(ViewIds.banner_pager)).setPadding(utils.dpToPx(-13), 0, 0, 0);
                    }
                    // Height is half the width left after the side space, plus 30 dp; for example,
                    // on a 1080 px screen where dpToPx gives 141 for 47 and 90 for 30, the height
                    // is (1080 - 141) / 2 + 90 = 469 + 90 = 559 px.
                    int sideSpace = list.getBanners().size() == 1 ? 34 : 47;
                    int bannerWidth = utils.getScreenWidth() - utils.dpToPx(sideSpace);
                    ((ViewPager) this.findCachedView(ViewIds.banner_pager)).getLayoutParams().height = bannerWidth / 2 + utils.dpToPx(30);
                }
                this.setupSearch();
                // With a stored user code, a cart code is fetched first and CartRefreshCallback
                // then refreshes the login state; without one, the state is refreshed at once.
                if (AppPreferences.INSTANCE.getUserCode().length() > 0) {
                    this.requestCartCode(new CartRefreshCallback(this));
                } else {
                    this.refreshLoginState();
                }
                this.findCachedView(ViewIds.loading_layout).setVisibility(View.GONE);
            }
            return Unit.INSTANCE;
        }, it -> {
            // A failed category load shows the no-connection layout, whose retry button runs
            // resolveBaseUrl again.
            this.setCartVisible(false);
            return Unit.INSTANCE;
        });
    }

    public final String getCartItemJson() {
        return this.cartItemJson;
    }

    @Override
    public View findCachedView(int id) {
        Map cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }
}
