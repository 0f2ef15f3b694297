/*
 * Drives the crop screen under Robolectric: each test builds the activity from a JSON product, a
 * JSON photo and row position 2, waits for the crop view to hold a frame, optionally changes the
 * frame, ratio lock or rotation, then saves and decodes the returned image. open must come first,
 * because save reads the result code and intent that the finished activity leaves on its shadow.
 * The checks cover a ratio-locked frame, an unlocked rotated crop's geometry, widening to a
 * product minimum, and a photo held by the server being fetched before it is cropped.
 */
package com.alvalin.instachap.edit

import android.content.Intent
import android.graphics.Rect
import android.view.View
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.edit.CropActivity
import com.alvalin.instachap.edit.EditFixtures.app
import com.alvalin.instachap.edit.EditFixtures.photo
import com.alvalin.instachap.edit.EditFixtures.waitFor
import com.alvalin.instachap.model.ImageObject
import com.canhub.cropper.CropImageView
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import res.ViewIds
import java.io.File

/** J11: crop one photo (ratio lock, rotation, save, remote photo) and return the crop geometry. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    private fun open(image: ImageObject, code: String = "polaroid"): CropActivity {
        val intent = Intent(app, CropActivity::class.java)
            .putExtra("product", Gson().toJson(EditFixtures.product(code)))
            .putExtra("image", Gson().toJson(image))
            .putExtra("position", 2)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // The photo loads after setup returns, so cropRect stays null until then; reading or
        // setting the frame earlier would act on an empty view.
        waitFor("photo in the crop view") { activity.findViewById<CropImageView>(ViewIds.cropImageView).cropRect != null }
        return activity
    }

    private fun save(activity: CropActivity): ImageObject {
        activity.findViewById<View>(ViewIds.saveImageView).performClick()
        waitFor("crop saved") { activity.isFinishing }
        // The expected code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1). The position must
        // come back as the 2 that open put in.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("position", -1))
        return Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("image"), ImageObject::class.java)
    }

    @Test
    fun theFrameKeepsTheProductRatioUntilUnlockedThenARotatedCropReturnsItsGeometry() {
        // A 1000x800 photo saved without touching the frame gives a width/height near 0.8 with the
        // polaroid product, not the photo's 1.25. So the locked frame follows the product, and
        // mustCrop with 8 and 10 then reports false for this crop.
        val locked = save(open(ImageObject(photo("crop1.jpg", 1000, 800))))
        assertTrue(locked.isCropped)
        assertEquals(0.8f, locked.cWidth / locked.cHeight.toFloat(), 0.02f)
        assertFalse(locked.mustCrop(8, 10, locked))

        val activity = open(ImageObject(photo("crop2.jpg", 1000, 800)))
        val view = activity.findViewById<CropImageView>(ViewIds.cropImageView)
        // Unlocking the ratio lets the frame take a 600x300 rect (ratio 2), which a frame locked
        // to 0.8 could not hold.
        activity.findViewById<View>(ViewIds.ratioLockImageView).performClick()
        view.cropRect = Rect(100, 200, 700, 500)
        activity.findViewById<View>(ViewIds.rotateImageView).performClick()
        // The rotation is applied on later looper turns, so the test waits until the view reports
        // 90 degrees before saving.
        waitFor("rotation") { view.rotatedDegrees == 90 }
        val image = save(activity)
        assertEquals(90, image.rotateDegree)
        // The geometry is the rect as set before rotating: 700-100 = 600 wide, 500-200 = 300 high,
        // with left 100 and top 200 kept within one pixel.
        assertEquals(600, image.cWidth)
        assertEquals(300, image.cHeight)
        assertEquals(100f, image.xPosition, 1f)
        assertEquals(200f, image.yPosition, 1f)
        assertTrue(File(image.croppedImagePath!!).isFile)
        assertTrue(image.isMustCrop)
    }

    @Test
    fun aCropWindowSmallerThanTheProductsMinimumIsWidenedToIt() {
        // With print10x15 and a 700x1050 photo, the 400x600 window set here must come back at
        // least 600x900 wide and high.
        val activity = open(ImageObject(photo("crop4.jpg", 700, 1050)), "print10x15")
        activity.findViewById<CropImageView>(ViewIds.cropImageView).cropRect = Rect(100, 150, 500, 750)
        val image = save(activity)
        assertTrue("${image.cWidth}x${image.cHeight}", image.cWidth >= 600 && image.cHeight >= 900)
    }

    @Test
    fun aPhotoHeldByTheServerIsDownloadedFirst() {
        val image = ImageObject(photo("crop3.jpg", 600, 600))
        image.photoIdInServer = "77"
        // The photo has a server id and a stub-server URL in ignoredChanges; after saving, that
        // field must name a local file, so the image was fetched before cropping.
        image.ignoredChanges = TestServer.start().baseUrl() + "images/polaroid-1.png?w=500&h=600"
        val result = save(open(image))
        assertTrue(File(result.ignoredChanges!!).isFile)
        assertTrue(result.isCropped)
    }
}
