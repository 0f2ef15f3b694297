/*
 * An activity that finishes in onCreate, so starting it shows no screen of its own.
 */
package com.alvalin.instachap.controller.general;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NoActivity extends Activity {
    public Map viewCache = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        finish();
    }
}
