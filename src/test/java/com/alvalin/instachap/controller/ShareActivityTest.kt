/*
 * Opens ShareActivity for a signed-up user, once for each share_mode value. It checks the intro
 * text the stub supplies and the ACTION_SEND intent the share button starts. The message's last
 * line is taken as the link. In share mode the link must be the plain download page; in referral
 * mode it is that page with a ref query of R followed by digits.
 */
package com.alvalin.instachap.controller

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.util.AppPreferences.INSTANCE as AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J22: the share and referral links from the stub reach ACTION_SEND with message and link. */
@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Test
    fun shareAndReferralLinksReachTheShareSheet() {
        val server = TestServer.start()
        // The user code comes from signUp, which registers the number directly on the stub.
        AppPreferences.userCode = StubCalls.signUp(server, "9122220001")
        val download = server.baseUrl() + "pages/download"
        for ((mode, intro) in listOf(true to "Share InstaChap with your friends.",
                false to "Every friend who signs up with your link gives you 15000 credit.")) {
            val intent = Intent(ApplicationProvider.getApplicationContext(), ShareActivity::class.java).putExtra("share_mode", mode)
            val activity = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
            assertEquals("Share", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
            // The intro arrives asynchronously, so the test waits for non-empty text before
            // comparing it.
            awaitTrue { activity.findViewById<TextView>(R.id.introText).text.isNotEmpty() }
            assertEquals(intro, activity.findViewById<TextView>(R.id.introText).text.toString())

            activity.findViewById<TextView>(R.id.shareButton).performClick()
            val send = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
            // Everything after the last newline is the link. The whole text must then be exactly
            // the fixed line followed by that link.
            val link = text.substringAfterLast("\n")
            assertEquals("Print your photos with InstaChap:\n$link", text)
            assertTrue(link, if (mode) link == download else link.matches(Regex(Regex.escape(download) + "\\?ref=R\\d+")))
        }
    }
}
