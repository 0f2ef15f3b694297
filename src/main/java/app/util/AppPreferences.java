/*
 * Wraps one SharedPreferences file, "app_preferences", behind typed getter and setter pairs, each
 * bound to a fixed key and returning a default when that key is absent. The store is a static
 * field filled by init, so init must run before any accessor; until then every call dereferences
 * null and throws. Setters use apply, which updates the in-memory values at once and writes to
 * disk in the background. A static item list sits beside the preferences but lives only in memory.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton for the application's shared preferences.
 */
public final class AppPreferences {

    public static final AppPreferences INSTANCE = new AppPreferences();

    /**
     * Static and shared by every caller through INSTANCE; assigned only by init, and replaced if
     * init runs again.
     */
    private static SharedPreferences preferences;

    public String getCartCode() {
        return preferences.getString("cart_code", "");
    }
    public void setCartCode(@NotNull String cartCode) {
        preferences.edit().putString("cart_code", cartCode).apply();
    }

    public int getCurrencyId() {
        return preferences.getInt("currency_id", 4);
    }
    public void setCurrencyId(int id) {
        preferences.edit().putInt("currency_id", id).apply();
    }

    public String getCurrencyTitle() {
        return preferences.getString("currency_title", "تومان");
    }
    public void setCurrencyTitle(@NotNull String title) {
        preferences.edit().putString("currency_title", title).apply();
    }

    public long getActivateRemainingTime() {
        return preferences.getLong("activate_remaining_time", 0);
    }
    public void setActivateRemainingTime(long time) {
        preferences.edit().putLong("activate_remaining_time", time).apply();
    }

    public String getFirebaseToken() {
        return preferences.getString("firebase_token", "");
    }
    public void setFirebaseToken(@NotNull String token) {
        preferences.edit().putString("firebase_token", token).apply();
    }

    public String getInstagramToken() {
        return preferences.getString("instagram_token", "");
    }
    public void setInstagramToken(@NotNull String token) {
        preferences.edit().putString("instagram_token", token).apply();
    }

    public int getLanguageId() {
        return preferences.getInt("language_id", 3);
    }
    public void setLanguageId(int id) {
        preferences.edit().putInt("language_id", id).apply();
    }

    public String getLocaleName() {
        return preferences.getString("locale_name", "fa");
    }
    public void setLocaleName(@NotNull String name) {
        preferences.edit().putString("locale_name", name).apply();
    }

    /**
     * Kept in memory only, not in the preferences file, so it is null in each new process until
     * setItems is called.
     */
    private static List items;

    public List getItems() {
        return items;
    }
    public void setItems(List items) {
        this.items = items;
    }

    public String getUserCode() {
        String userCode = preferences.getString("user_code", "");
        // Guarantees callers a non-null string, so they can compare or append without their own
        // null check.
        if (userCode == null) userCode ="";
        return  userCode ;
    }
    public void setUserCode(String code) {
        preferences.edit().putString("user_code", code).apply();
    }

    public int getUserLoginState() {
        return preferences.getInt("user_login_state", 0);
    }
    public void setUserLoginState(int state) {
        preferences.edit().putInt("user_login_state", state).apply();
    }

    public  String getUserMobile() {
        return preferences.getString("user_mobile", "");
    }
    public  void setUserMobile(@NotNull String mobile) {
        preferences.edit().putString("user_mobile", mobile).apply();
    }

    /**
     * Returns whether the intro page has not been shown yet and marks it as shown.
     */
    public boolean isFirstLaunch() {
        // On a fresh install the first call reads the default true; writing false straight away
        // makes every later call return false, even before apply reaches disk.
        boolean isFirstLaunch = preferences.getBoolean("intro_page", true);
        preferences.edit().putBoolean("intro_page", false).apply();
        return isFirstLaunch;
    }



    private  AppPreferences() {
        super();
    }


    /**
     * Bind this object to the preferences of the given context. Must be called once at startup.
     */
    public void init(@NotNull Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public String getUserName() {
        // Reads the same user_mobile key as getUserMobile, so setUserName and setUserMobile
        // overwrite each other's value.
        return preferences.getString("user_mobile", "");
    }

    public void setUserName(String name) {
        preferences.edit().putString("user_mobile", name).apply();
    }

    public void setUserId(int id) {
        preferences.edit().putInt("user_id", id).apply();
    }

    /** The device id sent with the drawer menu request: the Firebase token, as the cart calls do. */
    public String getMobileId() {
        return getFirebaseToken();
    }
}
