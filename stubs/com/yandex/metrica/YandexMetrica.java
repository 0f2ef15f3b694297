// Stand-in for com.yandex.android:mobmetricalib's YandexMetrica (the app's API key is a
// placeholder the SDK rejects): only the members the app calls. It sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig configuration) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportError(String groupIdentifier, String message) {
    }
}
