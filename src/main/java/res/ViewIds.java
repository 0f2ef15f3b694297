package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int toolbar_stub = R.id.toolbar_stub;
    public static final int toolbar = R.id.toolbar;
    public static final int cart_layout = R.id.cart_layout;
    public static final int header_image = R.id.header_image;
    public static final int category_list = R.id.category_list;
    public static final int main_scroll = R.id.main_scroll;
    public static final int error_image = R.id.error_image;
    public static final int cart_progress = R.id.cart_progress;
    public static final int retry_button = R.id.retry_button;
    public static final int no_connection_layout = R.id.no_connection_layout;
    public static final int loading_layout = R.id.loading_layout;
    public static final int banner_pager = R.id.banner_pager;
    public static final int cart_count = R.id.cart_count;
    public static final int cart_total_price = R.id.cart_total_price;
    public static final int mainNavigationView = R.id.mainNavigationView;
    public static final int versionTextView = R.id.versionTextView;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int navHome = R.id.navHome;
    public static final int navMyOrders = R.id.navMyOrders;
    public static final int navProfile = R.id.navProfile;
    public static final int navCart = R.id.navCart;
    public static final int navCredit = R.id.navCredit;
    public static final int navShare = R.id.navShare;
    public static final int navAction = R.id.navAction;
    public static final int navSettings = R.id.navSettings;
    public static final int drawerMenuImageView = R.id.drawerMenuImageView;
    public static final int userNameTextView = R.id.userNameTextView;
    public static final int logoutImageView = R.id.logoutImageView;
    public static final int searchLayout = R.id.searchLayout;
    public static final int searchEditText = R.id.searchEditText;
    public static final int searchResultListView = R.id.searchResultListView;
    public static final int searchFab = R.id.searchFab;
    public static final int headerInfoLayout = R.id.headerInfoLayout;
    public static final int loggedInGroup = R.id.loggedInGroup;
    public static final int dynamicMenuGroup = R.id.dynamicMenuGroup;
    public static final int creditTextView = R.id.creditTextView;
    public static final int creditShareTextView = R.id.creditShareTextView;
    public static final int pushImage = R.id.pushImage;
    public static final int pushTitle = R.id.pushTitle;
    public static final int pushContent = R.id.pushContent;
    public static final int pushButton = R.id.pushButton;
    public static final int closeButton = R.id.closeButton;
}
