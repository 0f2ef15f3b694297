package setup;

import android.content.Context;

import app.util.AppUtils;

/**
 * What the app start needs before analytics and the push token: the default font through
 * ViewPump/Calligraphy (AppUtils.setFontPath), and the context AppUtils keeps (BaseApplication has
 * already given it the application's).
 */
public final class ServiceInitializer {
    private ServiceInitializer() {
    }

    public static void initialize(Context context) {
        AppUtils.INSTANCE.initialize(context);
        AppUtils.INSTANCE.setFontPath(AppUtils.INSTANCE.getDefaultFont());
    }
}
