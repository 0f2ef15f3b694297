/*
 * Drives the photo editor under Robolectric with native graphics and judges each edit by the
 * preview pixel at (300, 150). open writes a 400x300 gradient photo and starts the editor at
 * position 3. tool clicks a child of the tools layout: index 0 leads to the preset strip and index
 * 1 to the sliders. After every tap, settle idles the looper one second so filtering finishes
 * before pixels are read. The tests cover presets, brightness and saturation, applying, reset,
 * back navigation and saving both output files.
 */
package com.alvalin.instachap.edit

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.edit.EditorActivity
import com.alvalin.instachap.edit.EditFixtures.app
import com.alvalin.instachap.edit.EditFixtures.photo
import com.alvalin.instachap.edit.EditFixtures.waitFor
import com.alvalin.instachap.model.ImageObject
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** J12: filter presets and sliders change the pixels; save writes the edited and cropped files. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    private lateinit var original: String

    private fun open(): EditorActivity {
        original = photo("editor.jpg", 400, 300)
        val intent = Intent(app, EditorActivity::class.java)
            .putExtra("image", Gson().toJson(ImageObject(original)))
            .putExtra("position", 3)
        return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * In the gradient photo, column 300 of 400 starts near red 40+135 = 175, green 120 and blue
     * 200-112 = 88. Red and blue coming out equal therefore shows a greyscale preset. JPEG coding
     * shifts these values slightly.
     */
    private fun pixel(activity: EditorActivity): Int =
        ((activity.findViewById<ImageView>(R.id.previewImageView).drawable as BitmapDrawable).bitmap).getPixel(300, 150)

    private fun tool(activity: EditorActivity, index: Int) {
        activity.findViewById<LinearLayout>(R.id.editorToolsLayout).getChildAt(index).performClick()
        settle()
    }

    private fun tap(activity: EditorActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    private fun preset(activity: EditorActivity, position: Int) {
        val strip = activity.findViewById<RecyclerView>(R.id.thumbnailFilterRecyclerView)
        // The strip fills after the thumbnails are made, so the test waits for all 9 before laying
        // it out 2000 wide to get the holder to click.
        waitFor("filter strip") { strip.adapter?.itemCount == 9 }
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 2000, 300)
        strip.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aPresetAndASliderChangeThePixelsAndSaveWritesBothFiles() {
        val activity = open()
        val before = pixel(activity)
        tool(activity, 0)
        preset(activity, 1)
        val strip = activity.findViewById<RecyclerView>(R.id.thumbnailFilterRecyclerView)
        // Thumbnail 1 is labelled with filterNames[1], and its filter turns the pixel grey, with
        // red equal to blue within 2.
        assertEquals(activity.resources.getStringArray(R.array.filterNames)[1],
            strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.thumbnailNameTextView).text)
        val grey = pixel(activity)
        assertNotEquals(before, grey)
        assertEquals(Color.red(grey).toFloat(), Color.blue(grey).toFloat(), 2f)
        // The thumbnails were filtered on copies: "Original" still shows the untouched photo.
        preset(activity, 0)
        assertEquals(before, pixel(activity))
        preset(activity, 1)
        tap(activity, R.id.applyImageView)

        tool(activity, 1)
        tap(activity, R.id.brightnessTextView)
        // Brightness at progress 150 must raise red by more than 40 over the grey pixel.
        activity.findViewById<SeekBar>(R.id.editorSeekBar).progress = 150
        val brighter = pixel(activity)
        assertTrue(Color.red(brighter) > Color.red(grey) + 40)
        tap(activity, R.id.applyImageView)
        // Reopened, the slider starts from the applied photo: a small move is a small change.
        tap(activity, R.id.brightnessTextView)
        // Adding 5 to the progress must raise red by about 5 (within 2), so the slider works from
        // the applied photo, not the original.
        activity.findViewById<SeekBar>(R.id.editorSeekBar).progress += 5
        assertEquals(Color.red(brighter) + 5f, Color.red(pixel(activity)).toFloat(), 2f)
        // Back leaves the slider panel before saving.
        activity.onBackPressed()
        settle()

        tap(activity, R.id.saveImageView)
        waitFor("save") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        // The result must carry position 3 and an edited image. Both saved files must be 400 wide,
        // near grey (red within 8 of blue) and brighter than the grey preview. Their names start
        // with edited_ and cropped_.
        assertEquals(3, result.getIntExtra("position", -1))
        val image = Gson().fromJson(result.getStringExtra("image"), ImageObject::class.java)
        assertTrue(image.isEdited)
        for (path in listOf(image.originalImagePath!!, image.croppedImagePath!!)) {
            val saved = BitmapFactory.decodeFile(path)
            assertEquals(400, saved.width)
            val p = saved.getPixel(300, 150)
            assertEquals(Color.red(p).toFloat(), Color.blue(p).toFloat(), 8f)
            assertTrue(Color.red(p) > Color.red(grey) + 40)
        }
        assertTrue(File(image.originalImagePath!!).name.startsWith("edited_"))
        assertTrue(File(image.croppedImagePath!!).name.startsWith("cropped_"))
    }

    @Test
    fun resetRestoresThePhotoAndBackAfterApplyAsksToSave() {
        val activity = open()
        val before = pixel(activity)
        tool(activity, 1)
        tap(activity, R.id.saturationTextView)
        // Saturation at 0, once applied, changes the pixel. Reset must restore the exact original,
        // and applying again with nothing new picked keeps it.
        activity.findViewById<SeekBar>(R.id.editorSeekBar).progress = 0
        tap(activity, R.id.applyImageView)
        assertNotEquals(before, pixel(activity))
        tap(activity, R.id.resetTextView)
        assertEquals(before, pixel(activity))
        // Apply with nothing new picked keeps the reset photo.
        tool(activity, 1)
        tap(activity, R.id.applyImageView)
        assertEquals(before, pixel(activity))

        tool(activity, 1)
        tap(activity, R.id.brightnessTextView)
        // After brightness 20 is applied, the first back returns from the slider panel to the
        // tools. The second back must open a dialog showing saveChangesMessage.
        activity.findViewById<SeekBar>(R.id.editorSeekBar).progress = 20
        tap(activity, R.id.applyImageView)
        // Back from the tuning panel returns to the tools; back from the tools asks about saving.
        activity.onBackPressed()
        settle()
        activity.onBackPressed()
        settle()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.saveChangesMessage), ask.findViewById<TextView>(res.ViewIds.txtMessage).text.toString())
    }
}
