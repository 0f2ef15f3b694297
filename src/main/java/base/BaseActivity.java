package base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.LocaleWrapper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The base of the app's screens: applies the stored language (AppPreferences' locale name) and
 * ViewPump (Calligraphy fonts) to the base context, and makes the current screen the context that
 * AppUtils uses for its toasts, dialogs and checks.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(
                LocaleWrapper.INSTANCE.setLocale(newBase, AppPreferences.INSTANCE.getLocaleName())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.INSTANCE.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen returned to becomes AppUtils' context again.
        AppUtils.INSTANCE.initialize(this);
    }

    /** Looks a view up by id; screens with their own view cache override it. */
    public View findCachedView(int id) {
        return findViewById(id);
    }
}
