/*
 * Tests CartActivity and the re-edit flows it opens, against the stub server under Robolectric.
 * Each test starts with a signed-in customer whose cart holds a 10x15 print with one photo and a
 * gift card. The currency title is T, so totals read like 120,000 T. cart waits for both rows. row
 * forces a layout so that view holders exist, and settle waits until no dialog is showing and a
 * condition holds. reEdit adds a third item with uploaded photos, opens it from its row, and
 * builds ArrangeProductActivity from the intent the cart started. It returns the photo ids so
 * tests can check which photo the server is told to remove.
 */
package com.alvalin.instachap.cart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.address.AddressActivity
import com.alvalin.instachap.controller.cart.CartActivity
import com.alvalin.instachap.controller.main.MainActivity
import com.alvalin.instachap.controller.product_type.ArrangeProductActivity
import com.alvalin.instachap.controller.product_type.PhotoBookCoverActivity
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.confirmDialog
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.idle
import com.alvalin.instachap.controller.product_type.ArrangeFixtures.images
import com.alvalin.instachap.controller.upload.ImageListTypeToken
import com.alvalin.instachap.controller.upload.UploadImagesActivity
import com.alvalin.instachap.model.CartItem
import com.alvalin.instachap.model.ImageObject
import app.arrange.ProductImageAdapter
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J17: the cart from the stub, count, description, delete, re-edit, confirm; offline retry; back. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    private val server = TestServer.start()
    private lateinit var printItem: String

    @Before
    fun customerWithCart() {
        Shop.signIn()
        AppPreferences.INSTANCE.setCurrencyTitle("T")
        // The print's item code is kept so the test can find it in the re-edit intent's cart_item
        // extra.
        printItem = Shop.addItem("print10x15", photos = 1)
        Shop.addItem("giftcard")
    }

    private fun cart(intent: Intent? = null, wait: Boolean = true): CartActivity {
        val activity = Robolectric.buildActivity(CartActivity::class.java, intent).setup().get()
        // Two rows: the print and the gift card from the fixture.
        if (wait) waitUntil("cart") { activity.list().adapter?.itemCount == 2 }
        return activity
    }

    private fun CartActivity.list() = findViewById<RecyclerView>(R.id.cartRecyclerView)
    private fun CartActivity.row(i: Int): View {
        // A tall 4000 px layout binds every row, so findViewHolderForAdapterPosition finds each
        // one.
        list().measure(0, 0); list().layout(0, 0, 1080, 4000)
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun CartActivity.summary() = findViewById<TextView>(R.id.totalPriceText).text.toString()
    /**
     * Requiring that no dialog is showing means the condition is read only after the request
     * behind the loading dialog has ended.
     */
    private fun CartActivity.settle(what: String, condition: () -> Boolean) =
        waitUntil(what) { ShadowDialog.getLatestDialog()?.isShowing != true && condition() }

    @Test
    fun cartFromTheStubCountDescriptionDeleteAndConfirm() {
        val activity = cart()
        // Two items total 120,000: the 100,000 gift card plus the 20,000 print, formatted with
        // thousands separators.
        assertEquals(activity.getString(R.string.cartSummary, 2, "120,000", "T"), activity.summary())
        assertEquals("Photo print 10x15", activity.row(0).findViewById<TextView>(R.id.productNameTextView).text)
        assertEquals(3, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager).adapter!!.count)
        assertEquals("You may also like", activity.findViewById<TextView>(R.id.headerTextView).text)

        // Row 1 is the gift card. Raising it to 2 lifts the cart total from 120,000 to 220,000 and
        // its row total to 200,000.
        activity.row(1).findViewById<View>(R.id.increaseButton).performClick()
        activity.settle("count") { activity.summary() == activity.getString(R.string.cartSummary, 2, "220,000", "T") }
        // ItemCount is sent as the string "2", not as a number.
        assertTrue(server.lastRequest("api/cart/updateCartItem")!!.body().contains("\"ItemCount\":\"2\""))
        assertEquals("Total: 200,000 T", activity.row(1).findViewById<TextView>(R.id.totalPriceTextView).text.toString())

        activity.row(0).findViewById<View>(R.id.descriptionTextView).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.descriptionEditText).setText("Matte please")
        dialog.findViewById<View>(R.id.saveTextView).performClick()
        activity.settle("description") { activity.row(0).findViewById<TextView>(R.id.descriptionTextView).text.toString() == "Matte please" }

        // A long press opens the delete confirmation. Removing the gift card leaves the 20,000
        // print as the only item.
        activity.row(1).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        activity.settle("delete") { activity.summary() == activity.getString(R.string.cartSummary, 1, "20,000", "T") }
        assertEquals(1, activity.list().adapter!!.itemCount)

        activity.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming the cart leads to the address form.
        assertEquals(AddressActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun reEditOpensTheArrangeScreenAndReloadsOnResultTwo() {
        val activity = cart()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) // row taps are debounced by 3 s
        // The gift card has no photos, so tapping it only shows a toast and starts nothing.
        activity.row(1).performClick()
        assertEquals(activity.getString(R.string.noPhotosInItem), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        activity.row(0).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ArrangeProductActivity::class.java.name, edit.intent.component!!.className)
        assertTrue(edit.intent.getBooleanExtra("is_from_cart", false))
        // The cart_item extra is the row's item as JSON, so it contains the item code the print
        // was added with.
        assertTrue(edit.intent.getStringExtra("cart_item")!!.contains(printItem))
        val before = server.requests().count { it.path() == "api/cart/getCart" }
        // Result code 2 from the arrange screen makes the cart fetch itself again, which shows as
        // exactly one more getCart request.
        shadowOf(activity).receiveResult(edit.intent, 2, null)
        activity.settle("reload") { server.requests().count { it.path() == "api/cart/getCart" } == before + 1 }
    }

    /** A cart item with uploaded photos, opened from its cart row: its photos' server ids and the arrange screen. */
    private fun reEdit(product: String, photos: Int, slots: Int): Pair<List<String?>, ArrangeProductActivity> {
        Shop.addItem(product, photos = photos)
        val activity = cart(wait = false)
        // Three rows now; the new item is tapped at position 2.
        waitUntil("cart") { activity.list().adapter?.itemCount == 3 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) // row taps are debounced by 3 s
        activity.row(2).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        // Photo ids are read from the JSON extra in list order, so tests can index them by
        // position.
        val photoIds = Gson().fromJson(intent.getStringExtra("cart_item"), CartItem::class.java).photos!!.map { it.id }
        val edit = Robolectric.buildActivity(ArrangeProductActivity::class.java, intent).setup().get()
        // The wait needs exactly the product's slot count: 6 for strip12, and 20 for photobook20
        // even though it has 22 photos.
        waitUntil("arrange") { edit.findViewById<RecyclerView>(R.id.photoRecyclerView).adapter?.itemCount == slots }
        return photoIds to edit
    }

    @Test
    fun reEditDeleteAfterADragRemovesThatPhotoAndLeavesTheScreenUsable() {
        val (photoIds, edit) = reEdit("strip12", 6, 6)
        val list = edit.findViewById<RecyclerView>(R.id.photoRecyclerView)
        // swap the first two photos, delete slot 0 (confirmed), then add a new pick with the add button
        val adapter = WrapperAdapterUtils.findWrappedAdapter(list.adapter, ProductImageAdapter::class.java) as ProductImageAdapter
        adapter.onMoveItem(0, 1)
        // Moving 0 to 1 and finishing the drag swaps the first two photos, so slot 0 now holds
        // photoIds[1].
        adapter.onItemDragFinished(0, 1, true)
        // Lets the work posted by the drag run before slot 0 is tapped.
        idle(1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteButton).performClick()
        // The delete asks for confirmation. The assertion fails if no confirm dialog was there to
        // accept.
        assertTrue(confirmDialog())
        edit.findViewById<View>(R.id.addPhotosButton).performClick()
        val pick = images(1)
        // The picker result is fed in by hand as RESULT_OK, with one new image in the images
        // extra.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(pick)))

        edit.findViewById<View>(R.id.actionButton).performClick()
        // Accepts each confirmation the action button raises until none is left.
        while (confirmDialog()) Unit
        waitUntil("upload") { shadowOf(edit).peekNextStartedActivity()?.component?.className == UploadImagesActivity::class.java.name }
        // After the swap, the deleted slot held the second photo, so photoIds[1] is the id removed
        // on the server.
        assertEquals(photoIds[1], JsonParser.parseString(server.lastRequest("upload/removePhoto")!!.body()).asJsonObject.get("photoId").asString)
        // Only the newly picked image goes to the upload screen; the photos already on the server
        // are not sent again.
        assertEquals(pick.map { it.originalImagePath }, Gson().fromJson<List<ImageObject>>(shadowOf(edit).nextStartedActivity.getStringExtra("images"),
            ImageListTypeToken().type).map { it.originalImagePath })
        // No dialog is left open, so the screen stays usable after the upload starts.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun reEditedPhotoBookCoverDeleteAndCropAfterASwapActOnThePhotoAtThatSlot() {
        // Cover slot 1 starts with the last photo. After the swap it sits in slot 0, which is why
        // the removed id is photoIds.last().
        val (photoIds, edit) = reEdit("photobook20", 22, 20)
        edit.findViewById<View>(R.id.actionButton).performClick()
        while (confirmDialog()) Unit
        // The cover screen is built from the intent the arrange screen started for a result.
        val cover = Robolectric.buildActivity(PhotoBookCoverActivity::class.java, shadowOf(edit).nextStartedActivityForResult.intent).setup().get()
        idle(100)
        val list = cover.findViewById<RecyclerView>(R.id.productImageRV)
        // swap front and back; delete slot 0 (the back cover, confirmed) and pick its replacement; crop slot 1 (the front)
        val adapter = WrapperAdapterUtils.findWrappedAdapter(list.adapter, ProductImageAdapter::class.java) as ProductImageAdapter
        adapter.onMoveItem(0, 1)
        adapter.onItemDragFinished(0, 1, true)
        idle(1000)
        // Deletes through the slot's own delete icon rather than by tapping the row.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteImageProduct).performClick()
        assertTrue(confirmDialog())
        idle(1000)
        // Tapping the emptied slot 0 asks for a replacement picture.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = images(1)
        shadowOf(cover).receiveResult(shadowOf(cover).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("images", Gson().toJson(pick)))
        idle(1000)
        // Tapping the filled slot 1 opens the crop screen with that slot's image in the image
        // extra.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val crop = shadowOf(cover).nextStartedActivityForResult
        // The crop result is built by hand: the same image marked as cropped, with its cropped
        // path taken from a fresh fixture image.
        val cropped = Gson().fromJson(crop.intent.getStringExtra("image"), ImageObject::class.java).apply {
            isCropped = true; croppedImagePath = images(1)[0].originalImagePath
        }
        // position 1 tells the cover screen which slot the cropped image belongs to.
        shadowOf(cover).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("position", 1).putExtra("image", Gson().toJson(cropped)))

        cover.findViewById<View>(R.id.submitBT).performClick()
        while (confirmDialog()) Unit
        waitUntil("upload") { shadowOf(cover).peekNextStartedActivity()?.component?.className == UploadImagesActivity::class.java.name }
        assertEquals(photoIds.last(), JsonParser.parseString(server.lastRequest("upload/removePhoto")!!.body()).asJsonObject.get("photoId").asString)
        // Upload order follows slot order: the replacement for slot 0, then the cropped front at
        // slot 1, matched by their original paths.
        assertEquals(listOf(pick[0].originalImagePath, cropped.originalImagePath), Gson().fromJson<List<ImageObject>>(
            shadowOf(cover).nextStartedActivity.getStringExtra("images"), ImageListTypeToken().type).map { it.originalImagePath })
    }

    @Test
    fun reEditedBookWithoutAnExactCountRemovesTheBackCoversOwnPhotoOnTheServer() {
        val (photoIds, edit) = reEdit("photobook20", 22, 20)
        edit.findViewById<View>(R.id.actionButton).performClick()
        while (confirmDialog()) Unit
        val intent = shadowOf(edit).nextStartedActivityForResult.intent
        // Raising MaximumCount to 40 means the book no longer has an exact photo count, which is
        // the case this test covers.
        intent.putExtra("product", JsonParser.parseString(intent.getStringExtra("product")).asJsonObject.apply { addProperty("MaximumCount", 40) }.toString())
        val cover = Robolectric.buildActivity(PhotoBookCoverActivity::class.java, intent).setup().get()
        idle(100)
        // Counted before the delete, with the path compared ignoring case, so the wait below looks
        // for exactly one new removal.
        val removals = server.requests().count { it.path().equals("upload/removePhoto", true) }
        cover.findViewById<RecyclerView>(R.id.productImageRV).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.deleteImageProduct).performClick()
        assertTrue(confirmDialog())
        // Here the removal request goes out on the delete itself, without a submit, unlike the
        // previous test.
        waitUntil("removal") { server.requests().count { it.path().equals("upload/removePhoto", true) } == removals + 1 }
        assertEquals(photoIds.last(), JsonParser.parseString(server.lastRequest("upload/removePhoto")!!.body()).asJsonObject.get("photoId").asString)
    }

    @Test
    fun suggestionSliderTimerEndsWithTheCartScreen() {
        // java.util.Timer names its threads Timer-N, so threads of that name that appear while the
        // cart opens are taken to be the slider's.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
        val before = timers()
        val screen = Robolectric.buildActivity(CartActivity::class.java).setup()
        waitUntil("cart") { screen.get().list().adapter?.itemCount == 2 }
        val slider = timers() - before
        assertTrue(slider.isNotEmpty())

        // Runs the rest of the lifecycle; the timer threads must then end on their own.
        screen.pause().stop().destroy()
        waitUntil("slider timer ended") { slider.none { it.isAlive } }
    }

    @Test
    fun offlineCartShowsTheRetryViewThatReloads() {
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Kept so the connection can be restored after the offline start.
        val online = (RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the app see no connection when the cart opens.
        network.setActiveNetworkInfo(null)
        // wait is false because the list cannot fill while offline.
        val activity = cart(wait = false)
        val retry = activity.findViewById<View>(R.id.btnRetry)
        assertTrue(retry.isShown)
        // The network is restored before the tap, so the retry reaches the stub.
        network.setActiveNetworkInfo(online)
        retry.performClick()
        waitUntil("cart after retry") { activity.list().adapter?.itemCount == 2 }
        // The connection view is hidden once the cart has loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.connection).visibility)
    }

    @Test
    fun cartItemExtraIsShownWithoutNetworkAndBackHandsTheCartToHome() {
        // The same JSON the cart screen would fetch is passed in as the cart_item extra instead.
        val json = Shop.post("api/cart/getCart", Shop.json("CartCode" to AppPreferences.INSTANCE.getCartCode())).toString()
        val before = server.requests().count { it.path() == "api/cart/getCart" }
        val activity = cart(Intent().putExtra("cart_item", json))
        // No getCart request is made when the cart comes in the extra.
        assertEquals(before, server.requests().count { it.path() == "api/cart/getCart" })
        activity.onBackPressed()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Back hands the cart JSON unchanged to MainActivity. REORDER_TO_FRONT brings an existing
        // MainActivity forward instead of stacking a new one.
        assertEquals(json, home.getStringExtra("cart_item"))
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    }
}
