// Stand-in for com.google.firebase:firebase-analytics' FirebaseAnalytics (the served SDK needs
// androidx.core >= 1.9, which Debian's aapt can't build, and a FirebaseApp): only the members the
// app calls. Events are recorded in memory instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Map.Entry<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
    }

    /** The events logged so far (name and parameters), oldest first. */
    public static List<Map.Entry<String, Bundle>> loggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
