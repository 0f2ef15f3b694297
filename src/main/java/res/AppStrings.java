package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int drawerDescription = R.string.drawerDescription;
    public static final int logoutConfirm = R.string.logoutConfirm;
    public static final int login = R.string.login;
    public static final int exitConfirm = R.string.exitConfirm;
    public static final int noSearchResult = R.string.noSearchResult;
    public static final int loginSuccess = R.string.loginSuccess;
    public static final int webViewUnavailable = R.string.webViewUnavailable;
    public static final int introTitleFirst = R.string.introTitleFirst;
    public static final int introDescriptionFirst = R.string.introDescriptionFirst;
    public static final int introTitleSecond = R.string.introTitleSecond;
    public static final int introDescriptionSecond = R.string.introDescriptionSecond;
}
