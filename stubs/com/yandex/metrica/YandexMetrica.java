// Stand-in for com.yandex.android:mobmetricalib's YandexMetrica (the app's API key is a
// placeholder the SDK rejects): only the members the app calls. It keeps the configuration and
// the reported errors in memory and sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class YandexMetrica {
    private static volatile YandexMetricaConfig config;
    private static volatile boolean activityAutoTracking;
    private static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<>());

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig configuration) {
        config = configuration;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }

    public static void reportError(String groupIdentifier, String message) {
        ERRORS.add(groupIdentifier + ": " + message);
    }

    /** The configuration given to activate, or null. */
    public static YandexMetricaConfig activeConfig() {
        return config;
    }

    /** The errors reported so far, as "group: message". */
    public static List<String> reportedErrors() {
        synchronized (ERRORS) {
            return new ArrayList<>(ERRORS);
        }
    }
}
