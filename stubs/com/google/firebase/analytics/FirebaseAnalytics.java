// Stand-in for com.google.firebase:firebase-analytics' FirebaseAnalytics (the served SDK needs
// androidx.core >= 1.9, which Debian's aapt can't build, and a FirebaseApp): only the members the
// app calls. Events are not sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }
}
