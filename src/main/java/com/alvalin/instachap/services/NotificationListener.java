/*
 * Receives broadcasts and, for the "cancel_upload" action, shuts down the upload service kept in a
 * static field. That field is shared by all receiver instances. It must be set through
 * setUploadService or companion.attachUploadService before a cancel has any effect. While it is
 * unset, the action does nothing.
 */
package com.alvalin.instachap.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvalin.instachap.controller.upload.UploadService;

public final class NotificationListener extends BroadcastReceiver {
    public static final Companion companion = new Companion();
    /**
     * Nothing here clears this after a cancel, so a later cancel acts on the same service again.
     */
    private static UploadService uploadService;

    public static final void setUploadService(UploadService uploadService) {
        NotificationListener.uploadService = uploadService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action, or with any other action, are ignored.
        if (action != null) {
            if (action.equals("cancel_upload")) {
                // The steps run in order: drop the foreground notification, ask the system to stop
                // the service, then run its onDestroy. Each step re-reads the static field and is
                // skipped while it is null.
                Service service = uploadService;
                if (service != null) {
                    service.stopForeground(true);
                }

                service = uploadService;
                if (service != null) {
                    service.stopSelf();
                }

                UploadService upload = uploadService;
                if (upload != null) {
                    upload.onDestroy();
                }
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the static setter, so attaching through the companion or directly has the
         * same effect.
         */
        public final void attachUploadService( UploadService uploadService) {
            NotificationListener.setUploadService(uploadService);
        }
    }
}
