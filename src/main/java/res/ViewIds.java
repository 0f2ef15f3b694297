package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int backButton = R.id.backButton;
    public static final int pagerIndicatorLayout = R.id.pagerIndicatorLayout;
    public static final int detailSlider = R.id.detailSlider;
    public static final int orderButton = R.id.orderButton;
    public static final int titleText = R.id.titleText;
    public static final int descriptionText = R.id.descriptionText;
    public static final int priceText = R.id.priceText;
    public static final int detailWebView = R.id.detailWebView;
    public static final int progressBar = R.id.progressBar;
    public static final int loginButton = R.id.loginButton;
    public static final int actionButton = R.id.actionButton;
    public static final int loginLayout = R.id.loginLayout;
    public static final int imagesRecyclerView = R.id.imagesRecyclerView;
    public static final int viewPager = R.id.viewPager;
    public static final int loggedInText = R.id.loggedInText;
}
