/*
 * Crash screen that reads the crash details CustomActivityOnCrash placed in its launch intent,
 * shows an animated error image and offers a restart button back to MainActivity. The details are
 * logged, matched against two known failure texts to choose a clearer message, and then sent both
 * to SupportManager and to YandexMetrica. Views are looked up through findCachedView, which keeps
 * them in viewCache after the first lookup.
 */
package com.alvalin.instachap.controller.general;

import base.BaseActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvalin.instachap.controller.main.MainActivity;
import com.alvalin.instachap.model.api.manager.SupportManager;
import com.yandex.metrica.YandexMetrica;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import res.AppDrawables;
import res.AppStrings;
import res.LayoutIds;
import res.ViewIds;

public final class OnErrorActivity extends BaseActivity {
    /**
     * Maps view ids to views already found; findCachedView fills it lazily.
     */
    public Map viewCache = new LinkedHashMap();

    private static void goToMainActivity(OnErrorActivity activity, View view) {
        // CLEAR_TOP reuses an existing MainActivity and clears the activities above it, and this
        // screen finishes as well.
        Intent intent = (new Intent(activity, MainActivity.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_on_error);
        Glide.with(this).asGif().load(AppDrawables.error_image).into((ImageView) this.findCachedView(ViewIds.error_image));
        // The full crash report text, built from the extras this activity was launched with.
        String errorDetails = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, this.getIntent());
        Log.e("instachap", "error : " + errorDetails);
        // For out-of-memory and disk-full crashes the raw details are replaced by a localized
        // message, so that message, not the stack trace, is what gets reported below; all other
        // crashes keep their details and only change the title.
        if (errorDetails.contains("OutOfMemoryError")) {
            errorDetails = this.getString(AppStrings.out_of_memory_error);
        } else if (errorDetails.contains("No available space in disk")) {
            errorDetails = this.getString(AppStrings.no_available_space_error);
        } else {
            ((TextView) this.findCachedView(ViewIds.error_title)).setText(AppStrings.unexpected_error);
        }

        // The restart button takes the user back to the main screen and closes this one.
        this.findCachedView(ViewIds.restart_button).setOnClickListener(view -> goToMainActivity(this, view));
        SupportManager supportManager = SupportManager.INSTANCE;
        JsonObject params = new JsonObject();
        // The support log receives the message, the OS API level (for example "API 29") and an
        // empty mobile version.
        params.addProperty("Message", errorDetails);
        StringBuilder osVersion = new StringBuilder();
        osVersion.append("API ").append(Build.VERSION.SDK_INT);
        params.addProperty("osversion", osVersion.toString());
        params.addProperty("mobileversion", "");
        supportManager.logError(params);
        YandexMetrica.reportError("manual_sending_report_message", errorDetails);
    }

    /**
     * Returns the view for an id, searching the layout only on a cache miss; a null result is not
     * stored, so a missing id is searched again on every call.
     */
    public View findCachedView(int id) {
        Map cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }
}
