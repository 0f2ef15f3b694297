/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), class RemoteMessage
 * with its Notification. The served SDK cannot be built here (see FirebaseMessaging.java). Only the
 * members the app reads: getData() and getNotification() with getTitle() and getBody().
 *
 * Made from the extras of the com.google.firebase.MESSAGING_EVENT intent (FirebaseMessagingService
 * does this), as FCM delivers them: keys starting "gcm.notification." or "gcm.n." are the
 * notification part ("...title", "...body"; a message has a notification part when any such key is
 * present), keys starting "google." or "gcm." and the keys "from", "message_type" and "collapse_key"
 * are FCM's own, every other key with a String value is the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> payload = new HashMap<>();
        String title = null;
        String body = null;
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            String text = value == null ? null : String.valueOf(value);
            String notificationKey = key.startsWith("gcm.notification.") ? key.substring("gcm.notification.".length())
                    : key.startsWith("gcm.n.") ? key.substring("gcm.n.".length()) : null;
            if (notificationKey != null) {
                hasNotification = true;
                if (notificationKey.equals("title")) title = text;
                else if (notificationKey.equals("body")) body = text;
            } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key") && value instanceof String) {
                payload.put(key, (String) value);
            }
        }
        this.data = Collections.unmodifiableMap(payload);
        this.notification = hasNotification ? new Notification(title, body) : null;
    }

    /** The data payload (never null; empty when the message has none). */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
