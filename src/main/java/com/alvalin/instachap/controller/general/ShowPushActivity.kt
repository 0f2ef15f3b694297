/*
 * Shows a push notification as a full screen with an optional image, title, text and button. The
 * data comes from TemporalDataBase.notificationData, or from the launching intent's "data" bundle
 * when that map is empty. The shared map is reset after reading, so a later launch does not reuse
 * it. The action button passes the data to MyFirebaseMessagingService.buildIntent, starts that
 * intent and closes this screen.
 */
package com.alvalin.instachap.controller.general

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import base.BaseActivity
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.services.MyFirebaseMessagingService
import app.util.AppUtils
import res.LayoutIds
import res.ViewIds
import java.util.HashMap

class ShowPushActivity : BaseActivity() {

    private fun showPushContent(data: Map<String, Any?>) {
        // Each key is optional, and a missing key leaves the layout's default content.
        if (data.containsKey("image"))
            Glide
                .with(this)
                .load(data["image"] as String?)
                .into(findViewById<ImageView>(ViewIds.pushImage))
        if (data.containsKey("title"))
            findViewById<TextView>(ViewIds.pushTitle).text = data["title"] as CharSequence?
        if (data.containsKey("content"))
            findViewById<TextView>(ViewIds.pushContent).text = data["content"] as CharSequence?
        if (data.containsKey("buttonText"))
            findViewById<Button>(ViewIds.pushButton).text = data["buttonText"] as CharSequence?

        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { onCloseClicked(it) }
        findViewById<Button>(ViewIds.pushButton).setOnClickListener { onActionClicked(data, it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onActionClicked(data: Map<String, Any?>, view: View) {
        val intent = MyFirebaseMessagingService().buildIntent(this, true, data)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityShowPush)

        try {
            var notificationData = TemporalDataBase.notificationData
            if (notificationData.isEmpty())
                // Both !! throw when the intent has no extras or no "data" bundle, and the catch
                // below then closes the screen.
                notificationData = AppUtils.bundleToMap(intent.extras!!.getBundle("data")!!)
            TemporalDataBase.notificationData = HashMap()

            // An empty map means there is nothing to show, so the screen closes.
            if (notificationData.keys.isEmpty()) finish()
            else showPushContent(notificationData)
        } catch (e: Exception) {
            // This also catches cast failures in showPushContent, such as a non-string "image"
            // value.
            finish()
        }
    }
}
