/*
 * Application entry point that sets up app-wide state before any screen runs. attachBaseContext
 * runs first: it loads the stored preferences and wraps the base context in the saved locale.
 * onCreate then installs the crash screen, runs the shared service setup, activates Yandex Metrica
 * and asks Firebase for a messaging token. The token arrives asynchronously and is stored in
 * AppPreferences only when the task succeeds.
 */
package com.alvalin.instachap;

import android.content.Context;
import android.util.Log;

import app.BaseApplication;

import com.google.firebase.messaging.FirebaseMessaging;
import com.alvalin.instachap.controller.general.OnErrorActivity;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import setup.ServiceInitializer;

import com.google.android.gms.tasks.Task;

import app.util.AppPreferences;
import app.util.LocaleWrapper;

public final class InstaChap extends BaseApplication
{
    private final void fetchFirebaseToken()
    {
        FirebaseMessaging.getInstance()
          .getToken()
          .addOnCompleteListener(task -> handleTokenTask(task));
    }

    private static final void handleTokenTask(Task<String> task)
    {
        // A failed token request is dropped without a retry, and whatever token was stored before
        // stays in place.
        if (!task.isSuccessful())
        {
            return;
        } else
        {
            AppPreferences prefs = AppPreferences.INSTANCE;
            prefs.setFirebaseToken(task.getResult());
            Log.e("loggg", "firebaseToken received");
            return;
        }
    }

    private final void initYandexMetrica()
    {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").withNativeCrashReporting(false).withLocationTracking(false).withAppVersion("2.8.5").build();
        YandexMetrica.activate(this, config);
        YandexMetrica.enableActivityAutoTracking(this);
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        // Preferences must be initialised here, before getLocaleName is read on the next line,
        // because attachBaseContext runs ahead of onCreate.
        AppPreferences.INSTANCE.init(context);
        super.attachBaseContext(LocaleWrapper.INSTANCE.setLocale(context, AppPreferences.INSTANCE.getLocaleName()));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CaocConfig.Builder.create().errorActivity(OnErrorActivity.class).apply();
        ServiceInitializer.initialize(this);
        initYandexMetrica();
        fetchFirebaseToken();
    }
}
