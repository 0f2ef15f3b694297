/*
 * Exercises the device-gallery side of SelectImageActivity. A FakeMedia provider, registered under
 * the MediaStore authority, answers the picker's query from three PNG files that setUp writes into
 * the cache directory. Each test opens the activity with a product JSON fetched from the stub plus
 * count extras, then lays out the grid to get clickable cells. It reads back either the picker's
 * result or the next screen it started, both as Gson-encoded ImageObject lists. The photos list
 * lives in the companion because Robolectric, not the test, creates the provider, and the provider
 * still needs the files of the current run.
 */
package com.alvalin.instachap.catalog

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.await
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.ImageObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J8: picking device-gallery photos within the product's counts, and the screen that follows. */
@RunWith(RobolectricTestRunner::class)
class SelectImageTest {

    /** MediaStore as the picker queries it: three photos, newest first, in two buckets. */
    class FakeMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Selection, args and sort are ignored, so every query returns all three photos.
         * MatrixCursor.addRow needs one value per projected column, so the picker's projection
         * must be exactly four columns: id, path, bucket id and bucket name.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // Index 0 and 1 get bucket 7 "Camera" and index 2 gets bucket 8 "Trips". For example,
            // photo3.png becomes id 3 in Trips.
            photos.forEachIndexed { i, file -> cursor.addRow(arrayOf<Any>(i + 1L, file.path, if (i < 2) 7L else 8L, if (i < 2) "Camera" else "Trips")) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        TestServer.start()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The sizes 301, 302 and 303 by 200 give three distinct decodable images. setUp rewrites
        // the files each time, so a test that corrupts one does not affect the next.
        photos = (1..3).map { i ->
            File(dir, "photo$i.png").also { ImageIO.write(BufferedImage(300 + i, 200, BufferedImage.TYPE_INT_RGB), "png", it) }
        }
        // Both the newer and the older storage permissions are granted, so the picker finds access
        // whichever one it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Routes every media query under MediaStore.AUTHORITY to FakeMedia for this test.
        Robolectric.setupContentProvider(FakeMedia::class.java, MediaStore.AUTHORITY)
    }

    @Test
    fun selectionWithinTheCountsReturnsThePreparedImages() {
        // A minimum of 1 and a maximum of 2 allow the two picks below. With is_from_cart the
        // screen finishes with its result. Without it, eachProductTypeOpensItsScreen expects the
        // next screen to be started instead.
        val activity = open(product("frame234"), Intent().putExtra("min_count_extras", 1).putExtra("max_count_extras", 2).putExtra("is_from_cart", true))
        assertEquals(activity.getString(R.string.all_images), activity.findViewById<TextView>(R.id.albumTitleTextView).text.toString())
        val cells = cells(activity)
        assertEquals(3, cells.size)
        cells[0].performClick()
        cells[2].performClick()
        assertEquals(activity.getString(R.string.select_image_action, 2), activity.findViewById<Button>(R.id.actionButton).text.toString())

        activity.findViewById<Button>(R.id.actionButton).performClick()
        // The result is set only once the images are prepared, so the test polls for finishing
        // rather than checking right after the click.
        await { activity.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val images = images(shadowOf(activity).resultIntent)
        assertEquals(listOf("photo1.png", "photo3.png"), images.map { it.name })
        // Every returned image has a cropped file on disk at a path different from its source.
        assertTrue(images.all { File(it.croppedImagePath).exists() && it.croppedImagePath != it.originalImagePath })
    }

    /** A photo that cannot be decoded stays as it is; the photos after it are still prepared (real decoding). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anUndecodablePhotoLeavesTheLaterOnesPrepared() {
        // The file stays in place for the gallery query, but its content is no longer a PNG.
        photos[0].writeText("not an image")
        val activity = open(product("frame234"), Intent().putExtra("min_count_extras", 1).putExtra("max_count_extras", 2).putExtra("is_from_cart", true))
        val cells = cells(activity)
        cells[0].performClick()
        cells[2].performClick()
        activity.findViewById<Button>(R.id.actionButton).performClick()
        await { activity.isFinishing.takeIf { it } }
        val images = images(shadowOf(activity).resultIntent)
        assertEquals(listOf(photos[0].path, photos[2].path), images.map { it.originalImagePath })
        // The failed photo keeps its original path as its cropped path, while the photo after it
        // still gets a new file.
        assertEquals(photos[0].path, images[0].croppedImagePath)
        assertTrue(images[1].croppedImagePath != photos[2].path && File(images[1].croppedImagePath).exists())
    }

    @Test
    fun selectionOutsideTheCountsIsRefused() {
        // The minimum and maximum are both 2. One pick falls below the minimum and three exceed
        // the maximum. Each refusal shows a toast instead of finishing.
        val activity = open(product("frame234"), Intent().putExtra("min_count_extras", 2).putExtra("max_count_extras", 2))
        val cells = cells(activity)
        cells[0].performClick()
        activity.findViewById<Button>(R.id.actionButton).performClick()
        assertEquals(activity.getString(R.string.select_image_minimum, 2), ShadowToast.getTextOfLatestToast())
        cells[1].performClick()
        cells[2].performClick()
        activity.findViewById<Button>(R.id.actionButton).performClick()
        assertEquals(activity.getString(R.string.select_image_maximum, 2), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun albumListSwitchesTheShownPhotos() {
        val activity = open(product("print10x15"), Intent())
        // Waits for the gallery to load before the album title is tapped.
        cells(activity)
        activity.findViewById<View>(R.id.albumTitleTextView).performClick()
        val albums = activity.findViewById<RecyclerView>(R.id.albumList)
        assertEquals(View.VISIBLE, albums.visibility)
        val rows = laidOut(albums)
        // The first row covers every photo, followed by one row per bucket in the order the query
        // returned them.
        assertEquals(listOf("All Photos", "Camera", "Trips"), rows.map { it.findViewById<TextView>(R.id.albumName).text.toString() })
        rows[2].findViewById<View>(R.id.albumContainer).performClick()
        assertEquals(View.GONE, albums.visibility)
        assertEquals("Trips", activity.findViewById<TextView>(R.id.albumTitleTextView).text.toString())
        // Only photo3 is in Trips, so a single cell is left.
        assertEquals(1, cells(activity).size)
    }

    /** Prints go to the edit screen, the one-page calendar to its screen, others to arranging; edits come back. */
    @Test
    fun eachProductTypeOpensItsScreenAndReturnedEditsAreKept() {
        // Each product code is mapped to the class-name suffix, under the controller package, of
        // the screen the picker must start.
        val screens = mapOf(
            "print10x15" to "edit.EditImagesActivity", "polaroid" to "edit.EditImagesActivity",
            "calendarp" to "product_type.CalendarOnePageActivity", "strip12" to "product_type.ArrangeProductActivity"
        )
        for ((code, screen) in screens) {
            val activity = open(product(code), Intent().putExtra("min_count_extras", 1))
            cells(activity)[1].performClick()
            activity.findViewById<Button>(R.id.actionButton).performClick()
            val next = await { shadowOf(activity).nextStartedActivityForResult }
            assertEquals(code, "com.alvalin.instachap.controller.$screen", next.intent.component!!.className)
            assertEquals(code, Gson().fromJson(next.intent.getStringExtra("product"), com.alvalin.instachap.model.Product::class.java).code)
            // Only print10x15 goes on to check the edit round trip; the others stop after the
            // screen check.
            if (code != "print10x15") continue

            val edited = images(next.intent)
            edited[0].caption = "edited"
            // The edited list returns under the same images key the picker sends. The next action
            // click must carry the changed caption forward.
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(edited)))
            activity.findViewById<Button>(R.id.actionButton).performClick()
            val again = await { shadowOf(activity).nextStartedActivityForResult }
            assertEquals("edited", images(again.intent)[0].caption)
        }
    }

    /**
     * The product extra is added after the caller's extras, so it replaces any product they
     * carried.
     */
    private fun open(product: String, extras: Intent): SelectImageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectImageActivity::class.java).putExtras(extras).putExtra("product", product)
        return Robolectric.buildActivity(SelectImageActivity::class.java, intent).setup().get()
    }

    private fun cells(activity: SelectImageActivity): List<View> {
        val grid = activity.findViewById<RecyclerView>(R.id.galleryGrid)
        // Polls until the adapter has rows; laying out before that would return no cells.
        await { grid.adapter?.takeIf { it.itemCount > 0 } }
        return laidOut(grid)
    }

    /**
     * An exact 1080x4000 measure and layout gives the list a size, so RecyclerView creates child
     * views. Only rows that fit within that height are returned.
     */
    private fun laidOut(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<ImageObject> type, which Gson needs
     * to build ImageObject elements.
     */
    private fun images(intent: Intent): List<ImageObject> =
        Gson().fromJson(intent.getStringExtra("images"), object : TypeToken<List<ImageObject>>() {}.type)

    companion object {
        // Reassigned by each setUp and read by FakeMedia.query.
        var photos: List<File> = emptyList()

        /** A product as the stub serves it. */
        fun product(code: String): String {
            val url = java.net.URL(TestServer.start().baseUrl() + "api/product/loadProduct?AppVersion=android-20805&productCode=$code&UserCode=")
            // The stub's response body is passed on unchanged as the product extra.
            return url.readText()
        }
    }
}
