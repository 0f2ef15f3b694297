/*
 * Unit tests of rules in the models, run under Robolectric with Gson building the models from
 * server-style JSON. They check the cart total against its items and the product kinds read from
 * code, category and type. They also check selection counts, background colours, the crop and
 * fill-mode rules of ImageObject and CropActivity.computeCropBounds. Each check is a fixed input
 * with its expected output and uses no server or activity.
 */
package com.alvalin.instachap.model

import com.alvalin.instachap.controller.edit.CropActivity
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the models carry: cart totals, product kinds, crop decisions. */
@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    private val gson = Gson()

    /**
     * Parses server-style JSON into a Product; fields left out stay at Gson's defaults.
     */
    private fun product(json: String): Product = gson.fromJson(json, Product::class.java)

    @Test
    fun cartTotalIsTheSumOfTheItemTotalsAndFastProcessItemsAreKnownByTheirCode() {
        val cart = gson.fromJson(
            """{"Ok":true,"TotalPrice":1,"CartItems":[
                {"ItemTotalPrice":20000,"ProductCode":"print10x15"},
                {"ItemTotalPrice":35500,"ProductCode":"fastprocess"}]}""",
            CartResponse::class.java
        )
        // The server's TotalPrice of 1 is ignored; the total is 20000 + 35500 = 55500.
        assertEquals(55500L, cart.calculatedTotalPrice())
        // An empty cart with no CartItems totals 0 rather than failing.
        assertEquals(0L, gson.fromJson("{}", CartResponse::class.java).calculatedTotalPrice())
        assertFalse(cart.cartItems!![0].isFastTypeItem)
        // Only the item whose ProductCode is fastprocess counts as fast.
        assertTrue(cart.cartItems!![1].isFastTypeItem)
    }

    @Test
    fun productKindsFollowTheCategoryCodeAndType() {
        val poster = product("""{"Code":"poster35","MainCategoryCode":"poster","Type":"arrange"}""")
        assertTrue(poster.isPoster && poster.isTableForm)
        // A poster is neither a strip, a multi-frame nor a print type, though its Type is arrange.
        assertFalse(poster.isStrip || poster.isMultiFrame || poster.isPrintType)

        val strip = product("""{"Code":"strip12","MainCategoryCode":"strip","Type":"arrange"}""")
        assertTrue(strip.isStrip && strip.isTableForm)
        assertFalse(strip.isPoster)

        val frame234 = product("""{"Code":"frame234","MainCategoryCode":"frame","Type":"arrange"}""")
        // frame234 is a multi-frame and also counts as a poster.
        assertTrue(frame234.isFrame234 && frame234.isMultiFrame && frame234.isPoster)
        assertFalse(frame234.isOneFrame || frame234.isFrame44)
        val frame15 = product("""{"Code":"frame15","MainCategoryCode":"frame","Type":"arrange"}""")
        // frame15 counts as one frame and as a print type even with Type arrange.
        assertTrue(frame15.isOneFrame && frame15.isPrintType)
        assertTrue(product("""{"Code":"frame4x4","MainCategoryCode":"frame"}""").isFrame44)

        assertTrue(product("""{"Code":"polaroid"}""").isPolaroid)
        // memorygrid9 counts as a polaroid too.
        assertTrue(product("""{"Code":"memorygrid9"}""").isPolaroid)
        assertTrue(product("""{"Code":"instax"}""").isInstax)
        // With no Code at all the kind checks are false rather than failing.
        assertFalse(product("""{}""").isPolaroid || product("""{}""").isStrip)
        assertTrue(product("""{"Code":"print10x15","Type":"print"}""").isPrintType)

        // Portrait needs the height to exceed the width; a square is not portrait.
        assertTrue(product("""{"Width":10,"Height":15}""").isPortrait)
        assertFalse(product("""{"Width":10,"Height":10}""").isPortrait)
    }

    @Test
    fun selectionCountsAndBackgroundColours() {
        val exactly = product("""{"MinimumCount":4,"MaximumCount":4}""")
        assertTrue(exactly.userMustSelectExactly)
        assertFalse(exactly.userMustSelectOneToInfinite)
        // MaximumCount 0 with MinimumCount 1 means one or more, with no upper bound.
        val open = product("""{"MinimumCount":1,"MaximumCount":0}""")
        assertTrue(open.userMustSelectOneToInfinite)
        assertFalse(open.userMustSelectExactly)

        val colours = product("""{"BGColors":["#000000"]}""")
        // White is appended after the server's colours.
        assertEquals(listOf("#000000", "#ffffff"), colours.bgColors)
        // White is added only once.
        assertEquals(listOf("#000000", "#ffffff"), colours.bgColors)
    }

    @Test
    fun imageNeedsACropOnlyWhenNeitherOrientationMatchesTheFrame() {
        val image = ImageObject("/sdcard/a.jpg")
        image.imageWidth = 3000
        image.imageHeight = 2000
        // 10x15 is 0.667, a 3000x2000 photo turned is 0.667 too.
        assertFalse(image.mustCrop(10, 15, image))
        // 10x10 is 1.0, matching neither 1.5 nor 0.667, so a crop is needed.
        assertTrue(image.mustCrop(10, 10, image))
        // A stored crop frame replaces the photo size.
        image.cWidth = 400
        image.cHeight = 400
        assertFalse(image.mustCrop(10, 10, image))
        // Fill mode (letterboxed) and a missing image never need a crop.
        image.setFill(true)
        assertFalse(image.mustCrop(10, 15, image))
        assertFalse(image.mustCrop(10, 15, null))
    }

    @Test
    fun fillModeMeansNoStoredCropFrame() {
        val image = ImageObject("/sdcard/a.jpg")
        // A new image with no crop is in fill mode when the corner check is false.
        assertTrue(image.isFillMode(false))

        // A non-fill crop keeps the original path and stores the new one as the cropped path.
        image.setNewCropProperties(null, "/cache/c.jpg", false, 0, 10f, 20f, true, 300, 200, 90)
        assertFalse(image.isFillMode(false))
        assertFalse(image.isFillMode(true))
        assertEquals("/sdcard/a.jpg", image.originalImagePath)
        assertEquals("/cache/c.jpg", image.croppedImagePath)

        // A fill crop also becomes the original path, and the fill flag counts with the corner check.
        image.setNewCropProperties(null, "/cache/f.jpg", true, 0, 10f, 20f, true, 300, 200, 0)
        assertTrue(image.isFillMode(true))
        assertFalse(image.isFillMode(false))
        assertEquals("/cache/f.jpg", image.originalImagePath)
    }

    /**
     * Results are width, height, x offset and y offset, divided by the sample size; 1000x500 at
     * ratio 1 grows to 1000x1000 with a y offset of (1000 - 500) / 2 = 250.
     */
    @Test
    fun cropBoundsWidenTheShortSideToTheRatioAndCentreTheImage() {
        // Landscape: the ratio is inverted, 3000x2000 already is 1.5.
        assertArrayEquals(intArrayOf(3000, 2000, 0, 0), CropActivity.computeCropBounds(3000, 2000, 1, 0.6667f, false))
        // A square image on a 1.5 canvas gets 250 px each side, all halved by the sample size 2.
        assertArrayEquals(intArrayOf(750, 500, 125, 0), CropActivity.computeCropBounds(1000, 1000, 2, 1.5f, true))
        // Too wide: the height grows.
        assertArrayEquals(intArrayOf(1000, 1000, 0, 250), CropActivity.computeCropBounds(1000, 500, 1, 1f, true))
    }
}
