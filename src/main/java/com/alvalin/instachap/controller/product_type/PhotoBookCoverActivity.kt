/*
 * Lets the user arrange, replace or delete the front and back cover images of a photo book in a
 * draggable two-column grid, then submit them with a caption. The launching intent supplies the
 * product, the cover images, an optional cart item and the starting caption, which feed an
 * ArrangeableImageList shown by a ProductImageAdapter wrapped for dragging. On submit the two
 * arranged covers are put at the start and end of TemporalDataBase.photoBookPhotos, and then the
 * book is added to the cart, its cart item is updated, or the user is sent to login. Replacing a
 * slot goes through SelectImageActivity and comes back in onActivityResult, and deleting only
 * flags the image. loadIntentExtras has to run before setupViews, because the views read product
 * and coverImageObjects.
 */
package com.alvalin.instachap.controller.product_type

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.arrange.ArrangeableImageList
import app.arrange.ProductImageAdapter
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.CartItem
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.api.manager.UploadManager

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import base.BaseActivity
import com.alvalin.instachap.R

class PhotoBookCoverActivity : BaseActivity() {
    lateinit var product: Product
    private lateinit var dragImageProvider: ArrangeableImageList
    lateinit var layoutManager: GridLayoutManager
    private lateinit var photoBookCoverAdapter: ProductImageAdapter
    /**
     * The list where deletions and replacements are recorded, and the one that hasEnoughImages and
     * the validity check inspect.
     */
    private lateinit var coverImageObjects: ArrayList<ImageObject>
    private var dragDropHelper: RecyclerViewDragDropManager? = null
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    private var cartItem: CartItem? = null
    private var isFromCart = false
    /**
     * The caption as it arrived in the extras, compared with the edit text at click time to set
     * captionChanged.
     */
    private var caption = ""
    private var captionChanged: Boolean = false
    /**
     * The slot whose replacement was requested, -1 until one is clicked, and read when request 1
     * returns.
     */
    private var selectedIndex: Int = -1

    private fun loadIntentExtras() {
        if (intent.extras != null) {
            cartItem =
                Gson().fromJson(intent.getStringExtra("cart_item"), CartItem::class.java)
            val productJson = intent.getStringExtra("product")
            product = Gson().fromJson(productJson, Product::class.java)
            // Set to the cover category here, whatever the product JSON held.
            product.mainCategoryCode = "photobook_cover"
            val json = intent.getStringExtra("images")
            isFromCart = intent.getBooleanExtra("is_from_cart", false)
            caption = intent.extras?.getString("caption", "")!!
            // An anonymous TypeToken keeps the List<ImageObject> element type, which Gson needs to
            // build ImageObject items.
            coverImageObjects =
                Gson().fromJson(json, object : TypeToken<List<ImageObject>>() {}.type)
        } else {
            finish()
        }
    }

    /**
     * Works from the provider's current order, so a drag that swaps the two items also swaps which
     * image is the front and which is the back.
     */
    private fun submitPhotoBook() {
        with(TemporalDataBase.photoBookPhotos) {
            add(0, dragImageProvider.copyItems()[0])
            // Uses the size after the first insert, so the second item is appended. For example,
            // 20 inner photos become 22, with the front first and the back last.
            add(TemporalDataBase.photoBookPhotos.size, dragImageProvider.copyItems()[1])
        }
        if (AppPreferences.userCode.isNotEmpty()) {
            if (isFromCart) {
                val items =
                    TemporalDataBase.photoBookPhotos.filter { it.isCropped || it.isEdited || it.isUpdated }
                // Queued server deletions also force this path, even when no photo changed.
                if (items.isNotEmpty() || TemporalDataBase.photoIdsToDelete.isNotEmpty()) {
                    AppUtils.removeDeletedPhotos(
                        this,
                        0,
                        cartItem!!,
                        this.product,
                        items,
                        false,
                        findViewById<EditText>(R.id.captionET).text.toString()
                    )
                } else if (captionChanged) {
                    // Only the caption differs, so just the cart item is resubmitted.
                    AppUtils.submitCartItem(
                        this,
                        cartItem!!.cartItemCode,
                        findViewById<EditText>(R.id.captionET).text.toString(),
                        product.portrait
                    )
                } else {
                    // Nothing changed, so the caller gets RESULT_OK without any request.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else {
                // The page count passed is the list size, which now includes both covers.
                AppUtils.addToCart(
                    product.code,
                    findViewById<EditText>(R.id.captionET).text.toString(),
                    1,
                    TemporalDataBase.photoBookPhotos.size,
                    this,
                    TemporalDataBase.photoBookPhotos,
                    product
                )
            }
        } else {
            // Not logged in, so the caption, the product and the full page list go to
            // LoginActivity.
            startActivity(
                Intent(this@PhotoBookCoverActivity, LoginActivity::class.java)
                    .putExtra("subID", 74)
                    .putExtra(
                        "caption",
                        findViewById<EditText>(R.id.captionET).text.toString()
                    )
                    .putExtra("product", Gson().toJson(product))
                    .putExtra("images", Gson().toJson(TemporalDataBase.photoBookPhotos))
            )
        }
        finish()
    }

    private fun setupSubmitButton() {
        findViewById<Button>(R.id.submitBT).text =
            getString(if (isFromCart) R.string.update_your_photo_book else R.string.submit_your_photo_book)
        // submitPhotoBook is passed as the completion callback of prepareCartImages and does not
        // run directly.
        val prepareAndSubmit: () -> Unit = {
            AppUtils.prepareCartImages(
                this,
                coverImageObjects,
                dragImageProvider,
                photoBookCoverAdapter,
                this.product
            ) {
                submitPhotoBook()
            }
        }
        findViewById<Button>(R.id.submitBT).setOnClickListener {
            // Computed at every click, so editing the caption back to its original text counts as
            // unchanged.
            captionChanged = caption != findViewById<EditText>(R.id.captionET).text.toString()
            if (hasEnoughImages()) {
                // Books opened from the cart skip the crop check and go straight to preparation.
                if (!isFromCart) {
                    if (!AppUtils.areAllImagesValid(
                            this,
                            coverImageObjects,
                            product,
                            false
                        )
                    ) {
                        // The dialog gets prepareAndSubmit, so confirming submits even when the
                        // check failed.
                        AppUtils.showConfirmDialog(
                            this@PhotoBookCoverActivity,
                            R.string.atleast_one_image_has_to_be_cropped_or_adjusted,
                            prepareAndSubmit
                        )
                        return@setOnClickListener
                    }
                }
                prepareAndSubmit.invoke()
            } else {
                // The 2 in the message matches the minimum that hasEnoughImages requires.
                AppUtils.showToastMessage(
                    getString(
                        R.string.required_image,
                        2
                    )
                )
            }
        }
    }

    private fun setupRecyclerView() {
        layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        // A drag starts only after a 750 ms long press and never from a plain move.
        dragDropHelper = RecyclerViewDragDropManager().apply {
            setInitiateOnLongPress(true)
            setInitiateOnMove(false)
            setLongPressTimeout(750)
            dragStartItemAnimationDuration = 250
            draggingItemAlpha = 0.8f
            draggingItemScale = 1.2f
            draggingItemRotation = 15f
        }
        dragImageProvider = ArrangeableImageList(coverImageObjects)
        photoBookCoverAdapter = ProductImageAdapter(
            isFromCart,
            dragImageProvider,
            this@PhotoBookCoverActivity.product,
            this@PhotoBookCoverActivity
        )
        // The RecyclerView has to get the wrapped adapter and not the raw one, or dragging does
        // nothing.
        wrappedAdapter =
            dragDropHelper!!.createWrappedAdapter(photoBookCoverAdapter) // wrap for dragging
        findViewById<RecyclerView>(R.id.productImageRV).apply {
            layoutManager = this@PhotoBookCoverActivity.layoutManager
            adapter = wrappedAdapter
        }
        // Attached after the adapter and layout manager have been set on the view.
        dragDropHelper!!.attachRecyclerView(findViewById<RecyclerView?>(R.id.productImageRV))
        photoBookCoverAdapter.setDeleteItemListener(object :
            ProductImageAdapter.OnDeleteItemListener {
            override fun onItemDelete(imageObject: ImageObject, position: Int) {
                AppUtils.showFlaggedConfirmDialog(
                    this@PhotoBookCoverActivity,
                    R.string.delete_photo_confirm,
                    true,
                    { requestDeleteImage(imageObject, position) },
                    true
                )
            }

        })
        photoBookCoverAdapter.setAddNewImageClickListener(object :
            ProductImageAdapter.OnAddNewImageClickListener {
            override fun onImageClick(imageObject: ImageObject, index: Int) {
                // Remembered so that onActivityResult knows which slot the chosen image replaces.
                selectedIndex = index
                // Request code 1 asks for exactly one image.
                startActivityForResult(
                    Intent(this@PhotoBookCoverActivity, SelectImageActivity::class.java)
                        .putExtra("product", Gson().toJson(product))
                        .putExtra("min_count_extras", 1)
                        .putExtra("max_count_extras", 1)
                        .putExtra("is_from_cart", true), 1
                )
            }
        })
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.backIV).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.productNameTV).text = getString(R.string.photo_book_cover)
        //Show Cautions
        AppUtils.buildCautionViews(
            findViewById<LinearLayout>(R.id.descriptionLayout),
            product,
            this@PhotoBookCoverActivity
        )
        setupRecyclerView()
        if (!isFromCart) {
            // The result is ignored here. At submit the same check decides whether the confirm
            // dialog appears.
            AppUtils.areAllImagesValid(this, coverImageObjects, product, false)
        } else {
            // Only a cart item brings back its saved caption.
            findViewById<EditText>(R.id.captionET).setText(caption)
        }
        setupSubmitButton()
    }

    /**
     * Fails if any slot is flagged deleted. For example, two images with the back flagged gives
     * false until that slot is replaced.
     */
    private fun hasEnoughImages() =
        coverImageObjects.none { it.isDeletedFromCart } && coverImageObjects.size >= 2

    private fun refreshImageAt(index: Int, imageObject: ImageObject) {
        // Updates the provider's item at this index in place, and then redraws that cell only.
        dragImageProvider.getItem(index).updateImageObjectData(imageObject)
        photoBookCoverAdapter.notifyItemChanged(index)
    }

    /**
     * There are three paths: with no cart item the image is flagged locally; for exact-count
     * products the deletion is queued; otherwise the server removes it first, and the flag is set
     * only in the success callback.
     */
    private fun requestDeleteImage(imageObject: ImageObject, position: Int) {
        cartItem?.let {
            if (product.userMustSelectExactly) {
                removeImageLocally(position, imageObject)
            } else {
                UploadManager.removePhoto(
                    JsonObject().apply {
                        addProperty(
                            "UserCode",
                            AppPreferences.userCode
                        )
                        // An empty string is sent when the cart item has no code.
                        addProperty("CartItemCode", it.cartItemCode ?: "")
                        // The cover's own server id: the slot number does not index the cart
                        // item's photos (the back cover is their last). Sent only when that list
                        // is non-empty.
                        if (it.photos?.isNotEmpty() == true) {
                            addProperty(
                                "photoId",
                                imageObject.photoIdInServer
                            )
                        }
                    }, {
                        removeImageLocally(position, imageObject)
                    }
                )
            }
        } ?: removeImageLocally(position, imageObject)
    }

    /**
     * The image is flagged rather than removed, so the list size and adapter positions stay the
     * same and the slot has to be filled again before submitting.
     */
    private fun removeImageLocally(position: Int, imageObject: ImageObject) {
        if (product.userMustSelectExactly) {
            // The server id is queued here and sent at submit, where a non-empty queue forces
            // removeDeletedPhotos. Otherwise a cart item's photo was removed on the server first.
            TemporalDataBase.photoIdsToDelete.add(
                imageObject.photoIdInServer
            )
        }
        // Setting isDeletedFromCart makes hasEnoughImages fail until the slot is filled again.
        imageObject.isDeletedFromCart = true
        coverImageObjects[position] = imageObject
        photoBookCoverAdapter.notifyItemChanged(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result holds the position and the new image data, which are applied to the
        // provider's item only; a drag reorders only the provider's list.
        if (requestCode == 2) {
            // Request 2 is applied whenever data is present, whatever the result code.
            if (data != null) {
                val position = data.extras!!.getInt("position")
                val image = Gson().fromJson(
                    data.extras?.getString("image"),
                    ImageObject::class.java
                )
                refreshImageAt(position, image)
            }
        }else if(requestCode == 1 && resultCode == RESULT_OK && data!= null){
            val imageObjects = Gson().fromJson(
                data.extras?.getString("images"),
                object : TypeToken<List<ImageObject>>() {}.getType()
            ) as ArrayList<ImageObject>
            // Marked as updated only for cart items, so that the filter in submitPhotoBook
            // re-uploads it.
            imageObjects[0].isUpdated = isFromCart
            // Slot 0 gets arrangement 0 and any other slot gets maximumCount+1, which places it
            // after the inner pages. For example, a maximumCount of 20 gives 21.
            imageObjects[0].setArrangement(if (selectedIndex==0) 0 else{
                product.maximumCount+1
            })
            // The new image is written into coverImageObjects and also copied into the provider's
            // item.
            coverImageObjects[selectedIndex] =imageObjects[0]
            refreshImageAt(selectedIndex, imageObjects[0])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_gallery_drag_n_drop)
        // Must come before setupViews, which reads product, caption and coverImageObjects.
        loadIntentExtras()
        setupViews()
    }
}
