/*
 * Runs the upload screen and UploadService together against the stub server, which can be told to
 * drop parts, merge uploads late or answer an endpoint with 501 on its next call. openUpload
 * orders prints through AppUtils.addToCart from a bare BaseActivity and waits for the intent to
 * the upload screen. It then creates the service and registers its binder so the screen's
 * bindService reaches that instance. Robolectric only records started services, so each test takes
 * the start intent from the shadow application and passes it to the service controller itself.
 * Results are read from the server's recorded requests, started activities and the service's
 * foreground notification.
 */
package com.alvalin.instachap.controller.upload

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.await
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.idle
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.images
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.product
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.signIn
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.services.NotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubserver.ApiStubServer
import java.io.File

/** J16: the upload screen and service against the stub server; the notification's cancel action. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private lateinit var server: ApiStubServer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    /** Orders [count] prints as the arrange screens do; the upload screen opens bound to a created service. */
    private fun openUpload(count: Int, meanwhile: (List<ImageObject>) -> Unit = {}): Pair<UploadImagesActivity, ServiceController<UploadService>> {
        signIn()
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // 300-pixel images keep the generated JPEG files small.
        val photos = images(count, 300)
        AppUtils.addToCart("print10x15", "", 1, count, host, photos, product("print10x15"))
        val intent = await { shadowOf(host).nextStartedActivity }
        // Runs after the photos and cart item exist but before the upload screen is built, so a
        // test can change the files first. aPhotoDeletedBeforeItsUploadShowsAsFailed deletes one
        // here.
        meanwhile(photos)
        assertEquals(UploadImagesActivity::class.java.name, intent.component?.className)
        val service = Robolectric.buildService(UploadService::class.java).create()
        // Binding to UploadService's component returns this service's binder, so the screen talks
        // to the instance created here rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UploadService::class.java), service.get().onBind(Intent()))
        return Robolectric.buildActivity(UploadImagesActivity::class.java, intent).setup().get() to service
    }

    @Test
    fun j16_uploadResendsMissedPartsSubmitsAndOpensTheCart() {
        val (screen, service) = openUpload(2)
        // Set before the service runs. For two photos the test then expects three RUploadPhoto
        // requests under this cart code, and a call to isRFileUploaded2.
        server.dropNextUploadParts(1)
        val start = await { shadowOf(app).nextStartedService }
        assertEquals(2, screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.upload_recycler_view).adapter!!.itemCount)
        service.withIntent(start).startCommand(0, 1)

        // CartActivity is matched by class name. Intents for other activities taken off the queue
        // while polling are dropped.
        val cart = await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "com.alvalin.instachap.controller.cart.CartActivity" } }
        assertTrue(cart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val itemCode = start.getStringExtra("cart_code")
        assertTrue(server.requests().any { it.path().endsWith("upload/isRFileUploaded2") })
        assertEquals(3, server.requests().count { it.path().endsWith("upload/RUploadPhoto") && it.query()["CartItemCode"] == itemCode })
        // The submit request's body must mention this cart code.
        assertTrue(server.lastRequest("api/cart/succeed")!!.body().contains(itemCode!!))
        // Lets the screen handle the service's stop before its button is checked.
        idle()
        // the service has stopped: the screen offers to submit again
        assertEquals(View.VISIBLE, screen.findViewById<Button>(R.id.portrait_upload_button).visibility)
    }

    /** The server reports the last photo merged only when asked whether parts are missing. */
    @Test
    fun aPhotoMergedLateIsStillSubmitted() {
        val (_, service) = openUpload(1)
        // Only one photo is sent, and the test passes once CartActivity starts after
        // isRFileUploaded2 was asked.
        server.mergeNextUploadsLate(1)
        service.withIntent(await { shadowOf(app).nextStartedService }).startCommand(0, 1)
        await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "com.alvalin.instachap.controller.cart.CartActivity" } }
        assertTrue(server.requests().any { it.path().endsWith("upload/isRFileUploaded2") })
    }

    /** A photo deleted from the device before its upload: the screen starts the service and the photo shows as failed. */
    @Test
    fun aPhotoDeletedBeforeItsUploadShowsAsFailed() {
        // The second photo's original file is deleted before the upload screen opens.
        val (screen, service) = openUpload(2) { File(it[1].originalImagePath!!).delete() }
        val start = await { shadowOf(app).nextStartedService }
        service.withIntent(start).startCommand(0, 1)
        val list = screen.findViewById<RecyclerView>(R.id.upload_recycler_view)
        // Each poll idles the looper 100 ms, until the warning view in row 1 is visible.
        await { idle(100); list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.warningView)?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(app.getString(R.string.upload_error), shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // No submit request may carry this cart code.
        assertTrue(server.requests().none { it.path() == "api/cart/succeed" && it.body().contains(start.getStringExtra("cart_code")!!) })
        // the missing photo was not sent: a later request still gets its own reply
        signIn()
    }

    /** A failed photo is retried from its warning, then the upload is cancelled from the notification. */
    @Test
    fun aRetryCancelledFromTheNotificationStops() {
        val (screen, service) = openUpload(1)
        // The next RUploadPhoto call is answered with 501, so the single photo fails and row 0
        // shows its warning.
        server.failNextWith501("upload/RUploadPhoto")
        val start = await { shadowOf(app).nextStartedService }
        service.withIntent(start).startCommand(0, 1)
        // Counted only at the end, after the cancel. At that point just the first, failed request
        // may be there.
        val uploads = { server.requests().count { it.path().endsWith("upload/RUploadPhoto") && it.query()["CartItemCode"] == start.getStringExtra("cart_code") } }
        val list = screen.findViewById<RecyclerView>(R.id.upload_recycler_view)
        val warning = await { idle(100); list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.warningView)?.takeIf { it.visibility == View.VISIBLE } }
        // Tapping the warning asks for a retry. The started-service intent for it carries a
        // position extra.
        warning.performClick()
        idle()
        // Called directly: the controller's startCommand idles the main looper, which would run the retry's first step now.
        val retry = await { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.hasExtra("position") } }
        service.get().onStartCommand(retry, 0, 2)
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s until the main looper has pending work. The cancel then arrives while
        // the retry's first step is queued but has not yet run.
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(5) // the retry has queued its first step
        // Delivers the cancel_upload broadcast to NotificationListener directly.
        NotificationListener().onReceive(app, Intent("cancel_upload"))
        idle()
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        // Only the first, failed upload was sent, so the retry never reached the server.
        assertEquals(1, uploads())
    }

    @Test
    fun aFailedSubmitClosesTheUploadScreen() {
        val (screen, service) = openUpload(1)
        // The next succeed call is answered with 501, and the screen is expected to finish
        // afterwards.
        server.failNextWith501("api/cart/succeed")
        service.withIntent(await { shadowOf(app).nextStartedService }).startCommand(0, 1)
        await { server.lastRequest("api/cart/succeed") }
        // takeIf turns false into null, so await keeps polling until the screen is finishing.
        await { screen.isFinishing.takeIf { it } }
    }

    @Test
    fun cancelStopsTheService() {
        // The service is created and started with a plain intent, and no screen is involved.
        val service = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)
        // the cancel action of the upload notification
        shadowOf(service.get()).lastForegroundNotification.actions[0].actionIntent.send()
        idle()
        // Cancelling must both stop the service itself and remove its foreground state.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }
}
