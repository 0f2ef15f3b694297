/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), class
 * FirebaseMessaging. The served SDK needs androidx.core >= 1.9, which Debian's aapt cannot build
 * here, and a Firebase project (google-services config) that this build does not have. Only the
 * members the app calls: getInstance() and getToken().
 *
 * The token: without a Firebase project no FCM token can be fetched, so getToken() returns a real
 * play-services Task (com.google.android.gms.tasks) that has already failed with an IOException. The
 * app handles that as it handles any failed fetch: InstaChap stores the token only on success, so the
 * stored token stays as it was ("" on a new install), and the app sends that as its device id. A
 * token reaches the app the way a refreshed one does: through
 * MyFirebaseMessagingService.onNewToken(String), which stores it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A completed, unsuccessful task: no Firebase project, so no token (see the top of this file). */
    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE: no Firebase project in this build (stand-in), no FCM token"));
    }
}
