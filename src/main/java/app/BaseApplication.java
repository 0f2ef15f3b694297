package app;

import android.app.Application;

import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * The base of the app's Application: opens the preference store and gives AppUtils the
 * application context, so that services and the first screen find both ready.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.INSTANCE.init(this);
        AppUtils.INSTANCE.initialize(this);
    }
}
