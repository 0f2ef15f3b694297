/*
 * Drives the arrange, calendar and photo-book cover screens under Robolectric against a stub API
 * server, and checks which images reach the upload screen's intent, in what order and with which
 * crop flags. Each test builds an activity from an intent that carries the product as JSON and the
 * photos as a JSON list of ImageObject. It then advances the main looper with idle so delayed
 * layout work can run, and plays taps, dialogs and activity results through Robolectric shadows.
 * Tests that place an order call signIn first, so a cart code and a user code are stored, and then
 * confirm dialogs until none is showing.
 */
package com.alvalin.instachap.controller.product_type

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arrange.ProductImageAdapter
import app.arrange.CalendarImageAdapter
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.await
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.confirmDialog
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.idle
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.images
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.product
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.signIn
import com.alvalin.instachap.controller.upload.ImageListTypeToken
import com.alvalin.instachap.controller.upload.UploadImagesActivity
import com.alvalin.instachap.model.ImageObject
import com.google.gson.Gson
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

/** J13-J15: arranging a product's photos, the calendar page and the photo-book cover, then ordering. */
@RunWith(RobolectricTestRunner::class)
class ArrangeProductsTest {
    /**
     * Assigned in setUp before each test. The ordering tests read the query of its last
     * addCartItem request to see which product and count were sent.
     */
    private lateinit var server: ApiStubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    /**
     * Polls through await until the activity has started an intent aimed at UploadImagesActivity.
     * nextStartedActivity takes intents off the shadow's queue, so intents for other screens
     * started earlier are dropped on the way.
     */
    private fun uploadIntent(activity: Activity): Intent = await {
        shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == UploadImagesActivity::class.java.name }
    }

    /**
     * The product extra is passed in already as JSON, so callers can alter it first, as the last
     * test does. The photos are serialized here.
     */
    private fun arrangeIntent(product: String, photos: List<ImageObject>): Intent =
        Intent(RuntimeEnvironment.getApplication(), ArrangeProductActivity::class.java).putExtra("product", product).putExtra("images", Gson().toJson(photos))

    /** A photo book's pages arranged, then "next" (confirmed): its cover screen. */
    private fun coverScreen(book: String, pages: List<ImageObject>): PhotoBookCoverActivity {
        // idle(600) lets the arrange screen's layout delay pass. Without it the action button only
        // answers with the busy message, as actionBeforeTheListIsReadyAsksToWait shows.
        val arrange = Robolectric.buildActivity(ArrangeProductActivity::class.java, arrangeIntent(book, pages)).setup().get()
        idle(600)
        arrange.findViewById<Button>(R.id.actionButton).performClick()
        // confirmDialog returns false once no dialog is showing, so this loop accepts any number
        // of chained confirmations.
        while (confirmDialog()) Unit
        // The cover screen is started for a result, so the test builds PhotoBookCoverActivity from
        // that intent itself. idle(100) gives it time to lay out its slots.
        return Robolectric.buildActivity(PhotoBookCoverActivity::class.java, await { shadowOf(arrange).nextStartedActivityForResult }.intent).setup().get().also { idle(100) }
    }

    /**
     * Gson decodes with the list type from ImageListTypeToken, so the result is typed as a List of
     * ImageObject.
     */
    private fun uploadedImages(intent: Intent): List<ImageObject> =
        Gson().fromJson(intent.getStringExtra("images"), ImageListTypeToken().type)

    @Test
    fun j13_arrangeFrameSwapCropDeleteAddAndOrder() {
        // Four photos p0 to p3 on frame234. The upload should receive p1, p0, a replacement and
        // p3, with only the first slot cropped.
        signIn()
        val product = product("frame234")
        val photos = images(4)
        val activity = Robolectric.buildActivity(ArrangeProductActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ArrangeProductActivity::class.java)
                .putExtra("product", Gson().toJson(product)).putExtra("images", Gson().toJson(photos))).setup().get()
        idle(600)
        val list = activity.findViewById<RecyclerView>(R.id.frameRecyclerView)
        // The drag library wraps the list's adapter, so findWrappedAdapter digs out the
        // ProductImageAdapter in order to call onMoveItem on it directly.
        val adapter = WrapperAdapterUtils.findWrappedAdapter(list.adapter, ProductImageAdapter::class.java) as ProductImageAdapter
        assertEquals(4, adapter.itemCount)

        // swap the first two slots, as the drag manager does when a slot is dropped on another
        adapter.onMoveItem(0, 1)
        // Rebinds every row so the view holders looked up below show the swapped order.
        adapter.notifyDataSetChanged()
        idle(1000)
        // crop slot 0 (now the second photo) through its action dialog; the crop screen answers with the cropped image
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The latest dialog is the action dialog the tap just opened. Its crop button starts the
        // crop screen for a result.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cropButton).performClick()
        val crop = shadowOf(activity).nextStartedActivityForResult
        // On this screen request code 2 is the crop request and 1 is the picker request.
        assertEquals(2, crop.requestCode)
        // The test plays the crop screen. It takes the image it was sent, marks it cropped and
        // points croppedImagePath at a fresh file, while originalImagePath stays p1's, which the
        // order check at the end relies on.
        val cropped = Gson().fromJson(crop.intent.getStringExtra("image"), ImageObject::class.java).apply {
            isCropped = true; croppedImagePath = images(1)[0].originalImagePath
        }
        // receiveResult hands this RESULT_OK back to the activity as the crop screen's answer for
        // position 0.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
            Intent().putExtra("position", 0).putExtra("image", Gson().toJson(cropped)))
        // delete slot 2 (confirmed), then tap the empty slot and pick a replacement
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.deleteButton).performClick()
        // Deleting asks for confirmation first. assertTrue shows that a dialog was showing and its
        // confirm button was clicked.
        assertTrue(confirmDialog())
        idle(1000)
        // After the delete, position 2 holds an empty slot. Tapping it starts the picker instead
        // of opening the action dialog.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val select = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, select.requestCode)
        val replacement = images(1)
        // The picker answers with a one-element JSON list under images, which fills the emptied
        // slot.
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(replacement)))

        activity.findViewById<Button>(R.id.actionButton).performClick()
        while (confirmDialog()) Unit
        val upload = uploadIntent(activity)
        val ordered = uploadedImages(upload)
        // Trace: the list starts as [p0,p1,p2,p3]. The swap gives [p1,p0,p2,p3], the crop of slot
        // 0 keeps p1's original path, and deleting and refilling slot 2 gives [p1,p0,r,p3].
        assertEquals(listOf(photos[1].originalImagePath, photos[0].originalImagePath, replacement[0].originalImagePath, photos[3].originalImagePath),
            ordered.map { it.originalImagePath })
        assertEquals(listOf(true, false, false, false), ordered.map { it.isCropped })
        // The cart item must be added under the arranged product's code, and the upload screen
        // must get a non-empty cart code.
        assertEquals("frame234", server.lastRequest("api/cart/addCartItem").query()["pCode"])
        assertTrue(upload.getStringExtra("cart_code")!!.isNotEmpty())
    }

    @Test
    fun j14_calendarPageMoveCropAndOrder() {
        signIn()
        // Twelve photos, one for each slot of the calendar page.
        val photos = images(12)
        val activity = Robolectric.buildActivity(CalendarOnePageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CalendarOnePageActivity::class.java)
                .putExtra("product", Gson().toJson(product("calendarp"))).putExtra("images", Gson().toJson(photos))).setup().get()
        idle(100)
        val list = activity.findViewById<RecyclerView>(R.id.imagesRecyclerView)
        // CalendarOnePageActivity lays its images out in three columns. The arrange screen's
        // calendar list in calendarSlotsShowTheirMonthTitles uses two.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        // drag the first month to the end; then a tap on the month now first opens the crop screen (request code 0),
        // whose result replaces that image
        (WrapperAdapterUtils.findWrappedAdapter(list.adapter, CalendarImageAdapter::class.java) as CalendarImageAdapter).onMoveItem(0, 11)
        idle(1000)
        // On this screen the tap goes to the image view inside the row, not to the row itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image).performClick()
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(0, crop.requestCode)
        // Only isCropped is set and the paths stay as they were, so the path-order check below is
        // unaffected.
        val cropped = Gson().fromJson(crop.intent.getStringExtra("image"), ImageObject::class.java).apply { isCropped = true }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("position", 0).putExtra("image", Gson().toJson(cropped)))

        activity.findViewById<Button>(R.id.confirmButton).performClick()
        while (confirmDialog()) Unit
        val ordered = uploadedImages(uploadIntent(activity))
        assertEquals(photos.drop(1).map { it.originalImagePath } + photos[0].originalImagePath, ordered.map { it.originalImagePath })
        assertEquals(listOf(true) + List(11) { false }, ordered.map { it.isCropped })
        // addCartItem's picCount is the number of arranged photos, sent as the string "12".
        assertEquals("12", server.lastRequest("api/cart/addCartItem").query()["picCount"])
    }

    @Test
    fun j15_photoBookCoverReplaceDeleteAndOrder() {
        signIn()
        // Twenty pages. After the cover screen is filled, they are expected in the upload between
        // the front and back covers.
        val pages = images(20)
        // "next" on the pages opens the cover screen with its two empty slots
        val activity = coverScreen(Gson().toJson(product("photobook20")), pages)
        val list = activity.findViewById<RecyclerView>(R.id.productImageRV)
        val covers = images(3)
        // Taps a cover slot, answers the picker (request code 1) with one image, then idles so the
        // slot rebinds with it.
        fun replace(slot: Int, cover: ImageObject) {
            list.findViewHolderForAdapterPosition(slot)!!.itemView.performClick()
            val select = shadowOf(activity).nextStartedActivityForResult
            assertEquals(1, select.requestCode)
            shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(listOf(cover))))
            idle(1000)
        }
        replace(0, covers[0])
        replace(1, covers[1])
        // deleting the back cover (confirmed) empties its slot until it is replaced again
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.deleteImageProduct).performClick()
        assertTrue(confirmDialog())
        idle(1000)
        // With slot 1 empty, submit is refused with required_image formatted with 2.
        activity.findViewById<Button>(R.id.submitBT).performClick()
        idle()
        assertEquals(activity.getString(R.string.required_image, 2), ShadowToast.getTextOfLatestToast())
        // The emptied slot is refilled with the third cover, so covers[1] must not reach the
        // upload.
        replace(1, covers[2])

        activity.findViewById<EditText>(R.id.captionET).setText("Our trip")
        activity.findViewById<Button>(R.id.submitBT).performClick()
        while (confirmDialog()) Unit
        val upload = uploadIntent(activity)
        val ordered = uploadedImages(upload)
        // Expected order: the front cover, the twenty pages in their given order, then the
        // replacement back cover.
        assertEquals(listOf(covers[0].originalImagePath) + pages.map { it.originalImagePath } + covers[2].originalImagePath,
            ordered.map { it.originalImagePath })
        assertEquals("Our trip", upload.getStringExtra("caption"))
        // Handing off to the upload screen also finishes the cover screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun orderNeedsTheMinimumCount() {
        signIn()
        // Fifteen photos on frame4x4 is one fewer than the 16 named in the expected message. The
        // action must be refused with that toast, and no activity may be started.
        val activity = Robolectric.buildActivity(ArrangeProductActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ArrangeProductActivity::class.java)
                .putExtra("product", Gson().toJson(product("frame4x4"))).putExtra("images", Gson().toJson(images(15)))).setup().get()
        idle(600)
        activity.findViewById<Button>(R.id.actionButton).performClick()
        idle()
        assertEquals(activity.getString(R.string.requiredMinimumCountMessage, 16), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun calendarSlotsShowTheirMonthTitles() {
        // There is no signIn here: the product is only loaded, and nothing is ordered.
        val activity = Robolectric.buildActivity(ArrangeProductActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ArrangeProductActivity::class.java)
                .putExtra("product", Gson().toJson(product("calendarp"))).putExtra("images", Gson().toJson(images(12)))).setup().get()
        idle(600)
        val list = activity.findViewById<RecyclerView>(R.id.photoRecyclerView)
        // For a calendar product the arrange screen uses photoRecyclerView with two columns.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        val titles = activity.resources.getStringArray(R.array.frameTitles)
        // Only rows that have been laid out are children. Each one is matched to frameTitles
        // through its adapter position, and the check after the loop makes sure at least one row
        // was compared.
        for (i in 0 until list.childCount) {
            val position = list.getChildAdapterPosition(list.getChildAt(i))
            assertEquals(titles[position], list.getChildAt(i).findViewById<TextView>(R.id.titleTv).text.toString())
        }
        assertTrue(list.childCount > 0)
    }

    /** Closed early: opened without extras it finishes at once; closed during the layout delay its layout work stops. */
    @Test
    fun screenClosedEarlyIsDestroyedCleanly() {
        // Without product and images extras, the screen finishes during setup.
        val empty = Robolectric.buildActivity(ArrangeProductActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ArrangeProductActivity::class.java)).setup()
        assertTrue(empty.get().isFinishing)
        empty.destroy()

        // While the default handler is swapped out, anything handed to the test thread's
        // uncaught-exception handler is collected. The screen is destroyed right after setup, then
        // idle(600) runs whatever work was delayed.
        val errors = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            Robolectric.buildActivity(ArrangeProductActivity::class.java, arrangeIntent(Gson().toJson(product("frame234")), images(4))).setup().destroy()
            idle(600)
        } finally {
            // The original handler is restored even if setup or idle throws, so later tests report
            // their errors normally.
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun actionBeforeTheListIsReadyAsksToWait() {
        // No idle after setup, so the layout delay has not passed when the button is tapped.
        val activity = Robolectric.buildActivity(ArrangeProductActivity::class.java, arrangeIntent(Gson().toJson(product("frame234")), images(4))).setup().get()
        activity.findViewById<Button>(R.id.actionButton).performClick()
        assertEquals(activity.getString(R.string.busyMessage), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun signedOutCaptionOfANewTitledProductGoesToLogin() {
        // An empty userCode makes this run signed out. After the confirmations, a caption dialog
        // is expected, and confirming it must open LoginActivity with the caption carried along.
        AppPreferences.INSTANCE.userCode = ""
        val activity = Robolectric.buildActivity(ArrangeProductActivity::class.java, arrangeIntent(Gson().toJson(product("photobookcover")), images(2))).setup().get()
        idle(600)
        activity.findViewById<Button>(R.id.actionButton).performClick()
        while (confirmDialog()) Unit
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.captionEdit).setText("For Sam")
        dialog.findViewById<View>(R.id.captionConfirm).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("For Sam", login.getStringExtra("caption"))
    }

    /** A photo book without an exact page count: a deleted cover empties its slot until it is replaced. */
    @Test
    fun coverDeletedFromABookWithoutAnExactCountEmptiesItsSlot() {
        // MaximumCount 40 is added to the product's JSON tree, and every other field stays as the
        // server sent it.
        val book = Gson().toJsonTree(product("photobook20")).asJsonObject.apply { addProperty("MaximumCount", 40) }
        val cover = coverScreen(book.toString(), images(20))
        val list = cover.findViewById<RecyclerView>(R.id.productImageRV)
        // Both cover slots are filled through the picker. The request code is not checked here.
        for ((slot, pick) in images(2).withIndex()) {
            list.findViewHolderForAdapterPosition(slot)!!.itemView.performClick()
            shadowOf(cover).receiveResult(shadowOf(cover).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(listOf(pick))))
            idle(1000)
        }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.deleteImageProduct).performClick()
        assertTrue(confirmDialog())
        idle(1000)
        // The same refusal as in the photo-book test is expected: required_image formatted with 2.
        cover.findViewById<Button>(R.id.submitBT).performClick()
        idle()
        assertEquals(cover.getString(R.string.required_image, 2), ShadowToast.getTextOfLatestToast())
    }
}
