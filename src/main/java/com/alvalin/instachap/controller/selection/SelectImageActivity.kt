/*
 * Collects the picture choice across two tabs and hands it on. GalleryFragment, reached through
 * presenter, reports its selection with setGalleryImages, while the Instagram tab toggles
 * ImageObjects into instagramImages; both lists feed the count on the action button. The action
 * checks the count against minCount and maxCount, then ImagePreparationTask turns both lists into
 * finalImages using editedImages, and onImagesPrepared sends finalImages back or on to the next
 * screen, whose returned images replace editedImages.
 */
package com.alvalin.instachap.controller.selection

import com.alvalin.instachap.controller.edit.EditImagesActivity
import com.alvalin.instachap.controller.product_type.ArrangeProductActivity
import com.alvalin.instachap.controller.product_type.CalendarOnePageActivity
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.picker.GalleryFragment
import app.picker.ImageEntry
import app.picker.ImageSelectionView
import app.picker.InstagramImagesFragment
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.ImagePreparationTask
import app.util.PermissionHelper
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import media.LocalImage

/**
 * Picks the pictures for a product: the device gallery (tab 0) and Instagram (tab 1).
 *
 * Extras: `product` (Product JSON), optional `min_count_extras` / `max_count_extras` (default: the
 * product's counts; 0 as maximum means no limit; print products need at least one picture, since
 * their minimum counts copies, which the edit screen checks) and `is_from_cart`. The chosen
 * pictures are prepared by [ImagePreparationTask]; with `is_from_cart` they are returned as
 * `images` (ImageObject JSON list) with RESULT_OK, otherwise the screen the product type needs
 * opens with `product` and `images`, and the images it hands back on return keep their edits when
 * the selection is made again.
 */
@Suppress("DEPRECATION")
class SelectImageActivity : BaseActivity(), ImageSelectionView {

    private lateinit var product: Product
    private var minCount = 1
    private var maxCount = 0
    private var isFromCart = false
    /**
     * Kept apart: gallery entries become LocalImage paths only when the action runs, while
     * Instagram picks are already ImageObjects.
     */
    private val galleryImages = ArrayList<ImageEntry>()
    private val instagramImages = ArrayList<ImageObject>()
    /**
     * A var because onActivityResult replaces the whole list.
     */
    private var editedImages = ArrayList<ImageObject>()
    /**
     * Passed to ImagePreparationTask and read back as the result in onImagesPrepared.
     */
    private val finalImages = ArrayList<ImageObject>()

    override val currentActivity: Activity
        get() = this

    /**
     * Looked up on each access; first() throws NoSuchElementException when no GalleryFragment is
     * attached.
     */
    override val presenter: GalleryFragment
        get() = supportFragmentManager.fragments.filterIsInstance<GalleryFragment>().first()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)

        product = Gson().fromJson(intent.getStringExtra("product"), Product::class.java)
        isFromCart = intent.getBooleanExtra("is_from_cart", false)
        // A non-print product with minimum 0 still needs 1 picture; print products default to 1
        // whatever their minimum.
        minCount = intent.getIntExtra("min_count_extras", if (product.isPrintType) 1 else maxOf(product.minimumCount, 1))
        // 0 means no upper limit, as onActionClick checks.
        maxCount = intent.getIntExtra("max_count_extras", product.maximumCount)

        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = PickerPagerAdapter()
        findViewById<TabLayout>(R.id.pickerTabs).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateActionButton(position)
        })

        findViewById<View>(R.id.selectBackButton).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.albumTitleTextView).setOnClickListener { presenter.showAlbumList() }
        findViewById<View>(R.id.actionButton).setOnClickListener { onActionClick() }
        // The logged-in note shows whenever an Instagram token is stored.
        findViewById<View>(R.id.loggedInText).visibility =
            if (AppPreferences.instagramToken.isEmpty()) View.GONE else View.VISIBLE
        updateSelectionCount()

        val permissions = PermissionHelper.INSTANCE.storagePermissions
        // Requests storage access only when a permission is missing; the gallery reloads in
        // onRequestPermissionsResult.
        if (PermissionHelper.INSTANCE.isAnyPermissionMissing(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_STORAGE) return
        // An empty grant array counts as a refusal and leads to the dialog that opens the app's
        // settings.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            presenter.refresh()
        } else {
            PermissionHelper.INSTANCE.showPermissionDialog(this, R.string.storage_permission_message) {
                PermissionHelper.INSTANCE.openAppSettings(this)
            }
        }
    }

    /** The gallery's current selection. */
    fun setGalleryImages(entries: List<ImageEntry>) {
        // Replaces rather than merges, so the list mirrors the gallery's selection; it does not
        // refresh the button text itself.
        galleryImages.clear()
        galleryImages.addAll(entries)
    }

    /** Shows how many pictures (gallery and Instagram) are selected. */
    fun updateSelectionCount() {
        findViewById<Button>(R.id.actionButton).text =
            getString(R.string.select_image_action, galleryImages.size + instagramImages.size)
    }

    fun isInstagramImageSelected(image: ImageObject) = instagramImages.contains(image)

    /** Selects an Instagram image, or deselects it when it is selected. */
    fun toggleInstagramImage(image: ImageObject) {
        // remove returns false when the image is absent, so one call flips it; matching goes
        // through ImageObject's equals.
        if (!instagramImages.remove(image)) instagramImages.add(image)
        updateSelectionCount()
    }

    /** On the Instagram tab the action button shows only after the login. */
    private fun updateActionButton(position: Int) {
        findViewById<View>(R.id.actionButton).visibility =
            if (position == 1 && AppPreferences.instagramToken.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun onActionClick() {
        val count = galleryImages.size + instagramImages.size
        val message = when {
            // E.g. minCount 2 with 1 picture gives the minimum toast, maxCount 20 with 21 the
            // maximum one; a maxCount of 0 skips that check.
            count < minCount -> getString(R.string.select_image_minimum, minCount)
            maxCount != 0 && count > maxCount -> getString(R.string.select_image_maximum, maxCount)
            else -> null
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        // Both selections go in as copies, so later taps do not change the lists the task holds;
        // editedImages and finalImages are passed as they are.
        ImagePreparationTask(
            ArrayList(galleryImages.map { LocalImage(it.path) }), ArrayList(instagramImages), editedImages, finalImages, this, product
        ) { onImagesPrepared() }.execute()
    }

    private fun onImagesPrepared() {
        val images = Gson().toJson(finalImages)
        // From the cart the images just go back to the caller.
        if (isFromCart) {
            setResult(RESULT_OK, Intent().putExtra("images", images))
            finish()
            return
        }
        // The one-page calendar is checked first, so its code wins over the print and polaroid
        // check; everything else goes to arranging.
        val next = when {
            product.code == Product.CODE_CALENDAR_ONE_PAGE -> CalendarOnePageActivity::class.java
            product.isPrintType || product.isPolaroid -> EditImagesActivity::class.java
            else -> ArrangeProductActivity::class.java
        }
        startActivityForResult(
            Intent(this, next).putExtra("product", Gson().toJson(product)).putExtra("images", images),
            REQUEST_NEXT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val json = data?.getStringExtra("images")
        // Only a successful return carrying images replaces editedImages.
        if (requestCode == REQUEST_NEXT && resultCode == RESULT_OK && json != null) {
            editedImages = Gson().fromJson(json, object : TypeToken<ArrayList<ImageObject>>() {}.type)
        }
    }

    private inner class PickerPagerAdapter :
        FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Tab 0 is the gallery and tab 1 Instagram, the positions updateActionButton relies on.
         */
        override fun getCount() = 2

        override fun getItem(position: Int): Fragment =
            if (position == 0) GalleryFragment() else InstagramImagesFragment()

        override fun getPageTitle(position: Int): CharSequence =
            getString(if (position == 0) R.string.select_image_gallery_tab else R.string.select_image_instagram_tab)
    }

    companion object {
        /**
         * Distinct codes separate the permission reply from the next screen's result.
         */
        private const val REQUEST_STORAGE = 301
        private const val REQUEST_NEXT = 302
    }
}
