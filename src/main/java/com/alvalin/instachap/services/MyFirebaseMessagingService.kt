/*
 * Turns incoming Firebase pushes into system notifications and maps a push's data payload to the
 * intent that opens the right screen. onMessageReceived ensures the channel exists and posts a
 * notification only for messages that carry a notification part; the data map is stored in
 * TemporalDataBase and routed by buildIntent into the tap intent. startFromIntent applies the same
 * routing to payload extras found in an activity's launch intent. Routing depends on the "popup"
 * key and on an "action" string whose prefix selects profile, product, category, web link or main
 * screen.
 */
package com.alvalin.instachap.services

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alvalin.instachap.controller.category.CategoryActivity
import com.alvalin.instachap.controller.general.ShowPushActivity
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.controller.product.ProductActivity
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import res.AppIcons
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService() {



    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Creating a channel that already exists changes nothing, so calling this on every message
        // is harmless.
        createNotificationChannel()
        // Data-only messages produce no notification here.
        remoteMessage.notification?.let {
            showNotification(remoteMessage)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppPreferences.setFirebaseToken(token)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        TemporalDataBase.notificationData = remoteMessage.data
        // Intent to be triggered when notification is clicked

        val isShowInApp = if (remoteMessage.data.containsKey("popup"))
            // Only the exact value "false" routes the tap in-app; any other value, or a missing
            // key, opens ShowPushActivity.
            remoteMessage.data["popup"] == "false"
        else
            false

        val notificationId = generateNotificationId()
        // FLAG_IMMUTABLE is required from Android 12 on, so it is added only there.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            notificationId, buildIntent(baseContext, isShowInApp, remoteMessage.data),  // own request code; UPDATE_CURRENT keeps the extras of this push
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Default notification sound

        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Build the notification
        val notificationBuilder =
            NotificationCompat.Builder(this, PUSH_SERVICE_CHANNEL_ID)
                .setSmallIcon(AppIcons.notification)
                .setContentTitle(remoteMessage.notification?.title) // Set title of notification
                .setContentText(remoteMessage.notification?.body) // Set body of notification
                .setAutoCancel(true) // Dismiss the notification when tapped
                .setSound(defaultSoundUri) // Set default notification sound
                .setContentIntent(pendingIntent)
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Unlike showNotification, a missing "popup" key defaults to in-app routing here.
     */
    public fun startFromIntent(intent:Intent, activity: Activity) {
        if (intent.extras != null) {
            val data = AppUtils.bundleToMap(intent.extras!!)
            val isShowInApp = if (data.containsKey("popup"))
                data["popup"] == "false"
            else
                true

            activity.startActivity(
                buildIntent(
                    activity,
                    isShowInApp,
                    data
                )
            )
        }
    }

    fun buildIntent(
        context: Context,
        isShowInApp: Boolean,
        data: Map<String, Any?>
    ): Intent {
        // The action value is cast to String and throws if it is another type; profile, product
        // and category prefixes match case-insensitively, http case-sensitively.
        val intent: Intent = if (isShowInApp) {
            if (data.containsKey("action")) {
                val action: String = data["action"] as String
                when {
                    action.startsWith("profile", true) -> createProfileIntent(
                        action,
                        context
                    )

                    action.startsWith("product", true) -> createProductIntent(
                        action,
                        context
                    )

                    action.startsWith("category", true) -> createCategoryIntent(
                        action,
                        context
                    )

                    else -> if (action.startsWith("http")) return createViewIntent(action) else createMainIntent(
                        context
                    )
                }
            } else {
                createMainIntent(context)
            }
        } else {
            // The whole payload goes to ShowPushActivity as a Bundle under "data".
            Intent(context, ShowPushActivity::class.java)
                .putExtra("data", AppUtils.toBundle(data as Map<String, java.io.Serializable>))
        }
        // A web link returned above skips this block; FLAG_ACTIVITY_NEW_TASK is needed because the
        // service context is not an activity.
        intent.setAction(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Intent flags to manage the activity stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // Clear the activities above an existing instance
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Start the activity as a new task
        return intent

    }

    /**
     * Text after the first "?" becomes the id, so "product?42" gives "42"; with no "?" the whole
     * action is passed.
     */
    private fun createProductIntent(action: String, context: Context): Intent {
        return Intent(context, ProductActivity::class.java)
            .putExtra("sub_category_product_id", action.substringAfter("?"))
    }

    private fun createMainIntent(context: Context): Intent {
        return Intent(context, MainActivity::class.java)
    }

    private fun createCategoryIntent(action: String, context: Context): Intent {
        return Intent(context, CategoryActivity::class.java).putExtra(
            "category",
            action.substringAfter("?")
        )
    }

    private fun createViewIntent(action: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(action))
    }

    /**
     * With user code U1, "profile?PAGE" becomes "PAGE?usercode=U1&device=android"; an empty user
     * code opens the stored login link instead.
     */
    private fun createProfileIntent(action: String, context: Context): Intent {
        val userCode: String = AppPreferences.getUserCode()
        val url: String = if (userCode.isNotEmpty())
            action.substringAfter("?") + "?usercode=${userCode}&device=android"
        else
            TemporalDataBase.apiStaticLinks.login

        return Intent(context, WebViewActivity::class.java)
            .putExtra("url", url)
    }


    /**
     * Channels exist only from API 26, so older versions skip this.
     */
    private fun createNotificationChannel() {
        // Check if Android version is Oreo (API level 26) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            val name = "سرویس اطلاع رسانی نگارک"
            val importance =
                NotificationManager.IMPORTANCE_DEFAULT // Set importance level as per your requirement
            val notificationChannel =
                NotificationChannel(PUSH_SERVICE_CHANNEL_ID, name, importance)

            // Get the notification manager and create the notification channel
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * On the 15th at 09:30:45 this yields 15093045, at most 31235959, which fits an Int; two
     * pushes in the same second share an id, so the later notification replaces the earlier one.
     */
    private fun generateNotificationId(): Int {
        // Get the current timestamp as a String in the format "ddHHmmss"
        val dateFormat = SimpleDateFormat("ddHHmmss", Locale.US)
        val timestamp = dateFormat.format(Date())

            // Convert the timestamp String to an integer
        return timestamp.toInt()
    }
    public companion object {
        /**
         * The same id links the channel created above to every notification built here.
         */
        private const val PUSH_SERVICE_CHANNEL_ID = "PUSH_SERVICE_CHANNEL"
    }
}
