/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), class
 * FirebaseMessagingService. The served SDK cannot be built here (see FirebaseMessaging.java). An
 * android.app.Service base with the two callbacks the app overrides, onMessageReceived(RemoteMessage)
 * and onNewToken(String), both doing nothing here.
 *
 * Delivery as FCM does it: a started intent with action com.google.firebase.MESSAGING_EVENT (the
 * action the manifest's service filter names) becomes a RemoteMessage of the intent's extras (see
 * RemoteMessage.java) and goes to onMessageReceived; then the service stops itself for that start.
 * Unlike FCM, the callback runs on the thread that delivers the start (the main thread), not on a
 * worker thread. Not bindable.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public FirebaseMessagingService() {
    }

    /** Called for each message delivered to the service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new FCM token is issued for this install. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
