/*
 * Exercises the edit-images list screen under Robolectric, with a MediaRecorder shadow that
 * reports sound. Each test launches the activity with a product and photo paths. It clicks views
 * in RecyclerView rows or in the dialogs those rows open, then checks the shown text, started
 * intents and the activity's finalImageObjects. The helpers build on each other: launch waits for
 * the first row; click, dialogClick and pick lay out or idle as needed; and chooseSound, recordOn
 * and record stack up the sound flow. setUp clears the user code, so a test runs with no user
 * unless it sets one.
 */
package com.alvalin.instachap.edit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import co.mobiwise.materialintro.view.MaterialIntroView
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.edit.CropActivity
import com.alvalin.instachap.controller.edit.EditAudioActivity
import com.alvalin.instachap.controller.edit.EditImagesActivity
import com.alvalin.instachap.controller.edit.EditorActivity
import com.alvalin.instachap.edit.EditFixtures.app
import com.alvalin.instachap.edit.EditFixtures.photo
import com.alvalin.instachap.edit.EditFixtures.waitFor
import com.alvalin.instachap.model.CartCode
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.SoundWaveType
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.manager.CartManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J10: the edit-images list (counts, crop, caption, background, sound, next) and the rules under it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowSpeakingRecorder::class])
class EditImagesTest {
    /**
     * Lazy, so the product is fetched from the stub server only when a test first reads it; JUnit
     * makes a new test instance per method, so this happens at most once per test.
     */
    private val product by lazy { EditFixtures.product("polaroid") }

    @Before
    fun setUp() {
        // The test for Next without a user depends on this empty code; the first test sets a code
        // itself before pressing Next.
        AppPreferences.INSTANCE.userCode = ""
    }

    /**
     * Each path becomes an ImageObject, and the product defaults to the polaroid one. Rows are
     * bound after setup, so launch waits until row 0's view holder exists.
     */
    private fun launch(vararg paths: String, product: Product = this.product): EditImagesActivity {
        val intent = Intent(app, EditImagesActivity::class.java)
            .putExtra("product", Gson().toJson(product))
            .putExtra("images", Gson().toJson(paths.map { ImageObject(it) }))
        val activity = Robolectric.buildActivity(EditImagesActivity::class.java, intent).setup().get()
        waitFor("grid") { row(activity, 0) != null }
        return activity
    }

    /**
     * Null when the row has no laid-out view holder; callers use !! because launch already waited
     * for the grid.
     */
    private fun row(activity: EditImagesActivity, position: Int): View? =
        activity.findViewById<RecyclerView>(R.id.editImagesRecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    private fun click(activity: EditImagesActivity, position: Int, id: Int) {
        row(activity, position)!!.findViewById<View>(id).performClick()
        // The condition is already true, so waitFor only idles the main looper 50 ms, letting work
        // posted by the click run.
        waitFor("click") { true }
    }

    private fun total(activity: EditImagesActivity) = activity.findViewById<TextView>(R.id.total_photos).text.toString()

    private fun dialogClick(dialog: Dialog, id: Int) {
        val root = dialog.window!!.decorView
        // A dialog's decor view has no size here until it is measured: 1000 wide exactly and at
        // most 1500 high.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // The view is laid out at its measured size and drawn once into a bitmap, so the dialog's
        // views have been sized and drawn before the clicked view is looked up.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        dialog.findViewById<View>(id).performClick()
        waitFor("dialog click") { true }
    }

    /** Lays a dialog's list out and clicks its item. */
    private fun pick(list: RecyclerView, position: Int) {
        // A RecyclerView inside a dialog creates no view holders until it is measured and laid
        // out; 1000x600 gives room for the small positions the tests pick.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun countsAndDeleteThenNextAddsTheItemToTheCartAndOpensTheUpload() {
        val activity = launch(photo("a.jpg", 800, 1000), photo("b.jpg", 800, 1000))
        // Two photos give a total of 2. A plus on row 0 makes 3 and shows its minus button. The
        // first minus brings the total back to 2, and the second leaves it at 2, so row 0's count
        // does not fall below one. Deleting row 1 through the dialog's right button leaves 1.
        assertEquals("2", total(activity))
        click(activity, 0, R.id.plus_button)
        assertEquals("3", total(activity))
        assertEquals(View.VISIBLE, row(activity, 0)!!.findViewById<View>(R.id.minusImageView).visibility)
        click(activity, 0, R.id.minusImageView)
        click(activity, 0, R.id.minusImageView)
        assertEquals("2", total(activity))
        click(activity, 1, R.id.deleteImageView)
        dialogClick(ShadowDialog.getLatestDialog(), res.ViewIds.btnRight)
        assertEquals("1", total(activity))

        // Next is pressed only after a user code is set and a cart code is fetched from the stub
        // server and stored. The upload intent must then carry a non-empty cart_code and the
        // single remaining image.
        AppPreferences.INSTANCE.userCode = "U-edit"
        CartManager.getCartCode(User(), { AppPreferences.INSTANCE.cartCode = Gson().fromJson(it, CartCode::class.java).cartCode })
        waitFor("cart code") { AppPreferences.INSTANCE.cartCode.isNotEmpty() }
        activity.findViewById<View>(R.id.next).performClick()
        var upload: Intent? = null
        // nextStartedActivity removes the intent it returns, so the condition keeps the first
        // non-null one in upload.
        waitFor("upload screen") { upload = shadowOf(activity).nextStartedActivity; upload != null }
        assertEquals("com.alvalin.instachap.controller.upload.UploadImagesActivity", upload!!.component!!.className)
        assertEquals(1, Gson().fromJson(upload!!.getStringExtra("images"), Array<ImageObject>::class.java).size)
        assertTrue(upload!!.getStringExtra("cart_code")!!.isNotEmpty())
    }

    @Test
    fun aOneFrameProductOpensWithItsPhotoFramedInACanvasOfThePrintsShape() {
        // With frame15 and a 900x1200 photo, the canvas must be 4/3 as tall as it is wide (within
        // one pixel). The photo must be the canvas width times PHOTO_RATIO_TO_FRAME, truncated to
        // an int.
        val row = row(launch(photo("n.jpg", 900, 1200), product = EditFixtures.product("frame15")), 0)!!
        val canvas = row.findViewById<View>(R.id.canvas)
        assertEquals(canvas.width * 4 / 3f, canvas.height.toFloat(), 1f)
        assertEquals((canvas.width * Product.PHOTO_RATIO_TO_FRAME).toInt(), row.findViewById<View>(R.id.photo).width)
    }

    @Test
    fun nextWithoutAUserOpensLoginWithTheOrder() {
        // setUp left the user code empty, so Next opens LoginActivity, passing on the polaroid
        // product and the one image.
        val activity = launch(photo("c.jpg", 800, 1000))
        activity.findViewById<View>(R.id.next).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("polaroid", Gson().fromJson(login.getStringExtra("product"), Product::class.java).code)
        assertEquals(1, Gson().fromJson(login.getStringExtra("images"), Array<ImageObject>::class.java).size)
    }

    @Test
    fun cropRoundTripAndEditorAreStartedForTheRowAndTheirResultsKept() {
        val activity = launch(photo("f.jpg", 800, 1000), photo("g.jpg", 1200, 800))
        // Crop on row 1 must start CropActivity for result with request code 1 and position 1.
        click(activity, 1, R.id.crop_button)
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(1, crop.requestCode)
        assertEquals(1, crop.intent.getIntExtra("position", -1))
        // The crop screen itself answers (J11 tests its tools); its result goes back into the row.
        val cropActivity = Robolectric.buildActivity(CropActivity::class.java, crop.intent).setup().get()
        waitFor("crop image") { cropActivity.findViewById<com.canhub.cropper.CropImageView>(res.ViewIds.cropImageView).cropRect != null }
        cropActivity.findViewById<View>(res.ViewIds.saveImageView).performClick()
        waitFor("crop result") { cropActivity.isFinishing }
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).resultCode, shadowOf(cropActivity).resultIntent)
        val cropped = activity.finalImageObjects[1]
        assertTrue(cropped.isCropped)
        assertTrue(File(cropped.croppedImagePath!!).isFile)
        assertFalse(cropped.isMustCrop)

        // Edit on row 0 must start EditorActivity for result with request code 2.
        click(activity, 0, R.id.edit_button)
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditorActivity::class.java.name, editor.intent.component!!.className)
        assertEquals(2, editor.requestCode)
    }

    @Test
    fun captionAndBackgroundAreAppliedToThePhoto() {
        val activity = launch(photo("h.jpg", 800, 1000), photo("i.jpg", 800, 1000))
        // Picking item 1 in each list of the caption dialog gives the colour #d32f2f and the font
        // IRANSans_faNu. Done stores the caption, colour and font on the item and shows the text
        // in the row.
        click(activity, 0, R.id.polaroid_caption_text)
        val caption = ShadowDialog.getLatestDialog()
        caption.findViewById<EditText>(R.id.caption_text).setText("Summer")
        pick(caption.findViewById(R.id.fontColorsRecycler), 1)
        pick(caption.findViewById(R.id.fontNamesRecycler), 1)
        dialogClick(caption, R.id.doneText)
        val item = activity.finalImageObjects[0]
        assertEquals("Summer", item.caption)
        assertEquals("#d32f2f", item.captionColor)
        assertEquals("IRANSans_faNu", item.captionFontName)
        assertEquals("Summer", row(activity, 0)!!.findViewById<TextView>(R.id.polaroid_caption_text).text.toString())

        click(activity, 1, R.id.polaroid_theme_button)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Picking colour 1 in the bottom sheet sets the background on row 1's item at once, while
        // row 0's stays null until the applyToAll switch is checked.
        pick(sheet.findViewById(R.id.colorRecycler)!!, 1)
        assertEquals("#c8e6c9", activity.finalImageObjects[1].background)
        // Idling lets row 1 rebind with the new colour before its background is drawn and sampled
        // at pixel (2, 2).
        waitFor("background") { true }
        val background = row(activity, 1)!!.findViewById<View>(R.id.polaroidBackground)
        val drawn = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
        background.draw(Canvas(drawn))
        assertEquals(Color.parseColor("#c8e6c9"), drawn.getPixel(2, 2))
        assertEquals(null, activity.finalImageObjects[0].background)
        sheet.findViewById<SwitchCompat>(R.id.applyToAll)!!.isChecked = true
        assertEquals("#c8e6c9", activity.finalImageObjects[0].background)
    }

    @Test
    fun aNewlineOverTheCaptionsLineLimitBecomesASpace() {
        val activity = launch(photo("u.jpg", 800, 1000))
        click(activity, 0, R.id.polaroid_caption_text)
        val text = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.caption_text)
        "Hi\nall\nx".forEach { text.append(it.toString()) }
        assertEquals("Hi\nall x", text.text.toString())
    }

    @Test
    fun aRowReusedAfterADeleteShowsNeitherTheCaptionNorTheBackgroundOfTheDeletedPhoto() {
        // Row 0 gets a caption and colour 1 and is then deleted. Once the list rebinds, the second
        // photo now in row 0 must show an empty caption and a background pixel that is not
        // #c8e6c9.
        val activity = launch(photo("v.jpg", 800, 1000), photo("w.jpg", 800, 1000))
        click(activity, 0, R.id.polaroid_caption_text)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.caption_text).setText("Summer")
        dialogClick(ShadowDialog.getLatestDialog(), R.id.doneText)
        click(activity, 0, R.id.polaroid_theme_button)
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.colorRecycler), 1)
        click(activity, 0, R.id.deleteImageView)
        dialogClick(ShadowDialog.getLatestDialog(), res.ViewIds.btnRight)
        waitFor("rebind") { true }
        val row = row(activity, 0)!!
        assertEquals("", row.findViewById<TextView>(R.id.polaroid_caption_text).text.toString())
        val background = row.findViewById<View>(R.id.polaroidBackground)
        val drawn = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
        background.draw(Canvas(drawn))
        assertNotEquals(Color.parseColor("#c8e6c9"), drawn.getPixel(2, 2))
    }

    @Test
    fun tutorialPointsAtTheRowsCropAndDeleteButtons() {
        val activity = launch(photo("j.jpg", 800, 1000))
        activity.findViewById<View>(R.id.tutorial).performClick()
        // The intro view is attached after a delay, so the looper is idled 300 ms before it is
        // searched for in the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val root = activity.window.decorView as android.view.ViewGroup
        // single() fails unless exactly one MaterialIntroView, and inside it exactly one TextView,
        // is present. Clicking the intro moves it from the crop hint to the delete hint.
        fun intro() = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<MaterialIntroView>().single()
        fun shown() = intro().let { o -> (0 until o.childCount).map { o.getChildAt(it) }.filterIsInstance<TextView>().single().text.toString() }
        assertEquals(activity.getString(R.string.tutorial_crop), shown())
        intro().performClick()
        assertEquals(activity.getString(R.string.tutorial_delete), shown())
    }

    /**
     * A null wave requires the circle wave to be preselected; otherwise that wave's view is
     * clicked. The setPasswordText click then leads to the dialog where mode picks recording or
     * choosing a file.
     */
    private fun chooseSound(activity: EditImagesActivity, position: Int, wave: Int?, mode: Int) {
        click(activity, position, R.id.crop_tips_button)
        if (wave == null) assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.circle).isSelected)
        else dialogClick(ShadowDialog.getLatestDialog(), wave)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.setPasswordText)
        dialogClick(ShadowDialog.getLatestDialog(), mode)
    }

    /**
     * Passing false removes the microphone feature so that starting a recording fails, even though
     * the permissions are granted.
     */
    private fun allowRecording(microphone: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone)
    }

    /** Opens the recorder for the row, records for the given seconds, presses stop (if asked), then confirm. */
    private fun recordOn(activity: EditImagesActivity, position: Int, wave: Int?, seconds: Long, stop: Boolean = true): Dialog {
        chooseSound(activity, position, wave, R.id.recordAudioText)
        val recorder = ShadowDialog.getLatestDialog()
        // The first record click starts recording. Idling for the given seconds moves the clock,
        // and the second click stops it; with stop false, confirm is pressed while still
        // recording.
        dialogClick(recorder, R.id.record)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        if (stop) dialogClick(recorder, R.id.record)
        dialogClick(recorder, R.id.confirm)
        return recorder
    }

    /** Opens the recorder for a new photo and records on it as recordOn does. */
    private fun record(name: String, wave: Int?, seconds: Long, stop: Boolean = true): Pair<EditImagesActivity, Dialog> {
        allowRecording()
        val activity = launch(photo(name, 800, 1000))
        return activity to recordOn(activity, 0, wave, seconds, stop)
    }

    @Test
    fun aRecordingOfThirtySecondsBecomesTheWaveImageAndTheItemsSound() {
        // 31 seconds is over the 30-second limit (10 seconds is refused below). The wave image is
        // written asynchronously, so the test waits for an original path containing "axot_". The
        // audio path ends with the photo's file name plus ".ogg".
        val item = record("k.jpg", null, 31).first.finalImageObjects[0]
        waitFor("wave image") { item.originalImagePath!!.contains("axot_") }
        assertTrue(File(item.originalImagePath!!).isFile)
        assertTrue(item.audioPath!!.endsWith("k.jpg.ogg"))
    }

    @Test
    fun confirmWhileRecordingStopsTheRecorderFirst() {
        // Confirming without stopping must leave the recorder that was last polled in the released
        // state.
        record("s.jpg", null, 31, stop = false)
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, ShadowSpeakingRecorder.last!!.state)
    }

    @Test
    fun theOtherPhotoGetsNoSoundFromTheFirstOnesRecording() {
        allowRecording()
        // After row 0 records, row 1 gets no audio when its sound dialog is cancelled. It also
        // gets none when record is confirmed without recording, which shows the recording-limit
        // toast instead.
        val activity = launch(photo("q.jpg", 800, 1000), photo("r.jpg", 800, 1000))
        recordOn(activity, 0, null, 31)
        val other = activity.finalImageObjects[1]
        click(activity, 1, R.id.crop_tips_button)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.setPasswordText)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.cancel)
        assertNull(other.audioPath)
        chooseSound(activity, 1, null, R.id.recordAudioText)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.confirm)
        assertNull(other.audioPath)
        assertEquals(activity.getString(R.string.recording_limit_description), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecordingThatCouldNotStartCanBeStartedAgainLater() {
        // Without a microphone the first record click cannot start recording. After cancelling and
        // allowing recording, a new 31-second recording on the same row must still attach audio.
        allowRecording(microphone = false)
        val activity = launch(photo("t.jpg", 800, 1000))
        chooseSound(activity, 0, null, R.id.recordAudioText)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.record)
        dialogClick(ShadowDialog.getLatestDialog(), R.id.cancel)
        allowRecording()
        recordOn(activity, 0, null, 31)
        assertTrue(activity.finalImageObjects[0].audioPath!!.endsWith("t.jpg.ogg"))
    }

    @Test
    fun pickingAFileWithoutStorageAccessAsksForStorageOnly() {
        val activity = launch(photo("p.jpg", 800, 1000))
        chooseSound(activity, 0, null, R.id.selectAudioFileText)
        // No permission was granted in this test. After idling 3 s, the last permission request
        // must hold only WRITE_EXTERNAL_STORAGE, without RECORD_AUDIO.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun aRecordingUnderThirtySecondsIsRefused() {
        // A 10-second recording with the circle wave leaves the recorder dialog showing and shows
        // the recording-limit toast.
        val (activity, recorder) = record("l.jpg", R.id.circle, 10)
        assertTrue(recorder.isShowing)
        assertEquals(activity.getString(R.string.recording_limit_description), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedFileGoesThroughTheAudioEditorAndItsWaveImageReplacesACroppedPhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch(photo("m.jpg", 800, 1000))
        val item = activity.finalImageObjects[0]
        // The item is marked cropped with its own cropped file, so the test can check that the
        // wave image replaces the crop.
        item.isCropped = true
        item.croppedImagePath = photo("m-cropped.jpg", 800, 1000)
        chooseSound(activity, 0, null, R.id.selectAudioFileText)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val wav = AudioEditTest.wav("song.wav", 45)
        // The picked file's URI must start EditAudioActivity with request code 3, the file path as
        // data and the CIRCLE wave type chosen by default.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(wav)))
        val editorStart = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditAudioActivity::class.java.name, editorStart.intent.component!!.className)
        assertEquals(3, editorStart.requestCode)
        assertEquals(wav.path, editorStart.intent.getStringExtra("data"))
        assertEquals(SoundWaveType.CIRCLE, editorStart.intent.getSerializableExtra("sound_wave_type"))

        // The audio editor is built from that intent and confirmed, and its result is fed back.
        // The item then holds the wave image and audio files and a file name, and is no longer
        // cropped.
        val audio = Robolectric.buildActivity(EditAudioActivity::class.java, editorStart.intent).setup().get()
        audio.findViewById<View>(R.id.confirmTextView).performClick()
        waitFor("audio editor result") { audio.isFinishing }
        shadowOf(activity).receiveResult(editorStart.intent, shadowOf(audio).resultCode, shadowOf(audio).resultIntent)
        assertFalse(item.isCropped)
        assertTrue(item.originalImagePath!!.contains("axot_"))
        assertTrue(File(item.originalImagePath!!).isFile)
        assertTrue(File(item.audioPath!!).isFile)
        assertNotNull(item.audioFileName)
    }
}

/** A microphone that hears something: Robolectric's recorder reports no amplitude at all. */
@org.robolectric.annotation.Implements(android.media.MediaRecorder::class)
class ShadowSpeakingRecorder : org.robolectric.shadows.ShadowMediaRecorder() {
    /**
     * Static, so it keeps the last polled recorder for a test to read; it persists from one test
     * to the next.
     */
    companion object {
        /** The recorder that was polled last, so a test can read its state. */
        var last: ShadowSpeakingRecorder? = null
    }

    @org.robolectric.annotation.Implementation
    fun getMaxAmplitude(): Int {
        last = this
        return 12000
    }
}
