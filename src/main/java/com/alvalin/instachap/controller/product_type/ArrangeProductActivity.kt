package com.alvalin.instachap.controller.product_type

import base.BaseActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arrange.ArrangeableImageList
import app.arrange.ProductImageAdapter
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.CartItem
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.ImagePart
import com.alvalin.instachap.model.Photo
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.api.manager.ProductManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

private const val REQUEST_CODE_SELECT = 1
private const val REQUEST_CODE_ARRANGE = 2
private const val REQUEST_CODE_PHOTOBOOK = 3
private const val REQUEST_CODE_CROP = 4

/**
 * Screen that lets users arrange (drag and reorder) the product's photos before
 * adding the product to the cart or updating an existing cart item.
 */
class ArrangeProductActivity : BaseActivity() {
    /** RecyclerView responsible for displaying the draggable image arrangement. */
    private lateinit var arrangeRecyclerView: RecyclerView
    /** Indicates whether the activity is editing an existing cart item. */
    private var isFromCart: Boolean = false
    /** Set to true when the entered caption differs from the original one. */
    private var captionChanged: Boolean = false
    /** When set, going back returns result code 2 instead of the arranged images. */
    private var cancelOnBack: Boolean = false
    /** The existing cart item being arranged (null in the new-product flow). */
    private var cartItem: CartItem? = null
    /** Product being arranged; will be loaded either from the network or intent. */
    lateinit var product: Product
    /** When set, the action button only shows a busy message. */
    private var isBusy: Boolean = false
    /** Backing list for the draggable images. */
    private lateinit var dragImageProvider: ArrangeableImageList
    /** RecyclerView adapter for the images. */
    private var photoAdapter: ProductImageAdapter? = null
    private var dragDropManager: RecyclerViewDragDropManager? = null
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    /** Underlying [ImageObject] list (business-layer representation of each printed slot). */
    private var finalImageObjects: ArrayList<ImageObject> = ArrayList()
    /** Cover/start/end pages list when the product is a photo book. */
    private var photoBookPages: ArrayList<ImageObject> = ArrayList()
    /** Original caption value; used when we decide whether to update or reuse. */
    private var originalCaption: String? = ""
    /** Latest caption edited by the user. */
    private var caption: String = ""
    /** Position at which images returned from the selection screen are placed. */
    private var pendingPosition: Int = -1
    /** Number of grid columns. */
    private var columns: Int = 1

    /**
     * Converts a cart [Photo] into an [ImageObject] with a single image part.
     */
    private fun toImageObject(photo: Photo): ImageObject {
        val io = ImageObject()
        io.originalImagePath = photo.thumbPath
        io.ignoredChanges = photo.standardPath
        io.cHeight = photo.cropHeight
        io.cWidth = photo.cropWidth
        io.imageWidth = photo.width
        io.imageHeight = photo.height
        io.xPosition = photo.xPosition
        io.yPosition = photo.yPosition
        io.rotateDegree = photo.rotate
        io.caption = photo.caption
        io.photoIdInServer = photo.id
        io.arrangement = photo.arrangement
        // Each cart photo becomes a single part named by its server photo id.
        val part = ImagePart()
        part.name = io.photoIdInServer
        io.imageParts = arrayOf(part)
        return io
    }

    /**
     * If the user has an account, finalize the arrangement (add/update cart)
     * otherwise forward the user to the login flow carrying the latest data.
     */
    private fun submitArrangement() {
        /* Guard: bail out when no internet connection is detected. */
        if (!AppUtils.checkConnectionOrRetry(
                this,
                requireViewById<LinearLayout>(R.id.connectionErrorView)
            ) { submitArrangement() }
        ) {
            return
        }

        // An empty userCode means no signed-in user. The login screen then receives the product
        // and images as JSON to resume.
        if (AppPreferences.userCode.isNotEmpty()) {
            /* Editing an existing cart item. */
            if (isFromCart) {
                val changedImages = ArrayList<ImageObject>()
                for (io in finalImageObjects) {
                    if (io.isCropped || io.isEdited || io.isUpdated) {
                        changedImages.add(io)
                    }
                }
                // Nothing was cropped, edited, updated or deleted, so only portrait and caption
                // can differ.
                if (changedImages.isEmpty() && TemporalDataBase.photoIdsToDelete.isEmpty()) {
                    val item = cartItem
                    // With portrait and caption unchanged there is nothing to send, so this just
                    // returns the images to the caller.
                    if (item != null && product.portrait == item.portrait && !captionChanged) {
                        onBackPressed()
                    } else {
                        // Sends the edited caption only if it changed, otherwise the original one,
                        // along with the current portrait.
                        AppUtils.submitCartItem(
                            this@ArrangeProductActivity,
                            cartItem?.cartItemCode,
                            if (captionChanged) caption else originalCaption,
                            product.portrait
                        )
                    }
                } else {
                    AppUtils.removeDeletedPhotos(
                        this@ArrangeProductActivity,
                        0,
                        cartItem!!,
                        product,
                        changedImages,
                        finalImageObjects.size < 1,
                        caption
                    )
                }
            } else {
                AppUtils.addToCart(
                    product.code,
                    caption,
                    1,
                    finalImageObjects.size,
                    this@ArrangeProductActivity,
                    finalImageObjects,
                    product
                )
            }
        } else {
            val intent: Intent = Intent(this, LoginActivity::class.java)
                .putExtra("subID", 74)
                .putExtra("product", Gson().toJson(product))
                .putExtra("images", Gson().toJson(finalImageObjects))
            // The caption is forwarded for titled products, whose caption dialog led here.
            if (product.includeTitle == true) {
                intent.putExtra("caption", caption)
            }
            startActivity(intent)
        }
    }

    /**
     * Calculates the maximum height available for the draggable grid so the
     * list fits neatly above the bottom action bar and the description section.
     */
    private suspend fun computeAvailableHeight(): Int {
        val topViewHeight: Int = requireViewById<LinearLayout>(R.id.topLayout).measuredHeight
        val bottomViewHeight: Int = requireViewById<View>(R.id.bottomView).measuredHeight
        val space: Int = AppUtils.dpToPx(40)
        var heightOfDescriptionView: Int =
            requireViewById<LinearLayout>(R.id.descriptionLayout).height
        // The height read just above can still be 0 if the layout has not been measured yet. This
        // posted runnable re-reads it after the next layout pass.
        requireViewById<LinearLayout>(R.id.descriptionLayout).post {
            heightOfDescriptionView = requireViewById<LinearLayout>(R.id.descriptionLayout).height
        }
        // Suspending on the main thread lets the posted runnable run before the value is used. The
        // 500 ms only makes that likely; nothing waits for the runnable itself.
        delay(500)
        // Example: screen 1920, description 300, bottom 150, top 200, and 40dp as 120px at density
        // 3 gives 1920 - 300 - 150 - 200 - 120 = 1150.
        return AppUtils.screenHeight - heightOfDescriptionView - bottomViewHeight - topViewHeight - space
    }

    /**
     * Reads the [Intent] extras, deciding between the cart flow and the
     * new-product flow, and then bootstraps the UI with the loaded data.
     */
    private fun readIntentExtras() {
        if (intent.extras != null) {
            isFromCart = intent.getBooleanExtra("is_from_cart", false)
            if (isFromCart) {
                cartItem = Gson().fromJson<CartItem>(
                    intent.getStringExtra("cart_item"),
                    CartItem::class.java
                )
                originalCaption = cartItem!!.caption
                ProductManager.loadProduct(
                    cartItem?.productCode, { response: String ->
                        product = Gson().fromJson<Product>(
                            response,
                            Product::class.java
                        )
                        // Sorting by arrangement makes finalImageObjects follow the saved order.
                        // The !! throws if the cart item has no photo list.
                        val photos = cartItem?.photos?.sortedWith { lhs: Photo, rhs: Photo ->
                            compareValues(
                                lhs.arrangement,
                                rhs.arrangement
                            )
                        }!!
                        for (photo in photos) {
                            finalImageObjects.add(toImageObject(photo))
                        }
                        // The cart item's portrait overrides the loaded product. It must be set
                        // before setupViews, which reads it for column counts.
                        product.portrait = cartItem!!.portrait
                        setupViews()
                    }
                )
            } else {
                val productJson: String? = intent.getStringExtra("product")
                product =
                    Gson().fromJson<Product>(productJson, Product::class.java)

                val imageJson: String? = intent.getStringExtra("images")
                // The TypeToken keeps ImageObject as the element type, which a plain Class cannot
                // express for a generic list.
                finalImageObjects = Gson().fromJson<ArrayList<ImageObject>>(
                    imageJson,
                    object : TypeToken<List<ImageObject>>() {
                    }.type
                )
                setupViews()
            }
        } else {
            finish()
        }
    }

    /**
     * Opens [PhotoBookCoverActivity] so the user can customize the cover while
     * maintaining the current arrangement.
     */
    private fun openPhotoBookCover() {
        startActivityForResult(
            Intent(
                this,
                PhotoBookCoverActivity::class.java
            ).putExtra(
                "product",
                Gson().toJson(product)
            ).putExtra("is_from_cart", isFromCart).putExtra("caption", originalCaption).putExtra(
                "cart_item",
                if (cartItem != null) intent.getStringExtra("cart_item") else null
            ).putExtra("images", Gson().toJson(photoBookPages)), REQUEST_CODE_PHOTOBOOK
        )
    }

    /**
     * Entry point triggered after image preparation. Decides where to send the
     * user depending on product rules(photo book, caption, etc.).
     */
    private fun proceed() {
        // Photo books go to the cover screen, titled products ask for a caption, and everything
        // else submits directly.
        if (product.mainCategoryCode == "photobooks") {
            openPhotoBookCover()
        } else if (product.includeTitle == true) {
            showCaptionDialog()
        } else {
            submitArrangement()
        }
    }

    /**
     * Configures the action button so the label/callback reflect the
     * current product and flow stage.
     */
    private fun setupActionButton() {
        val currentButton: Button = requireViewById<Button>(R.id.actionButton)
        currentButton.visibility = View.VISIBLE
        val labelId: Int
        if (product.mainCategoryCode == "photobooks") {
            labelId = if (isFromCart) R.string.editLabel else R.string.photoBookLabel
        } else {
            if (product.includeTitle == true) {
                labelId = R.string.titleRequiredLabel
            } else {
                labelId = if (isFromCart) R.string.cartLabel else R.string.nextLabel
            }
        }
        currentButton.text = getString(labelId)
        currentButton.setOnClickListener { view: View? -> onActionButtonClicked(view) }
    }

    /**
     * Prepares the arranged images and then delegates to [proceed].
     */
    @Suppress("UNCHECKED_CAST")
    private fun startArrangement() {
        AppUtils.prepareCartImages(
            this,
            finalImageObjects,
            dragImageProvider,
            photoAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>,
            product
        ) { this.proceed() }
    }

    /**
     * Triggered by the primary action button; validates the selection and
     * asks for confirmation when some images are not valid.
     */
    private fun onActionButtonClicked(view: View?) {
        if (product.mainCategoryCode == "photobooks") {
            // The current drag order is snapshotted before the busy and count checks, so the cover
            // screen sees it.
            TemporalDataBase.photoBookPhotos.clear()
            TemporalDataBase.photoBookPhotos.addAll(dragImageProvider.copyItems())
        }
        // The adapter is set up after the layout delay; until then the screen counts as busy.
        if (isBusy || photoAdapter == null) {
            AppUtils.showToast(R.string.busyMessage)
        } else if (hasValidSelection()) {
            // Cart edits skip the image validity check. New products with invalid images need
            // confirmation first.
            if (isFromCart || AppUtils.areAllImagesValid(this, finalImageObjects, product, false)) {
                startArrangement()
            } else {
                AppUtils.showConfirmDialog(
                    this,
                    R.string.invalidImagesMessage
                ) { this.startArrangement() }
            }
        } else {
            AppUtils.showToastMessage(getString(R.string.requiredMinimumCountMessage, product.minimumCount))
        }
    }

    /**
     * Applies UI/visual configuration for the [RecyclerViewDragDropManager] and decides how
     * many columns the RecyclerView should render based on product metadata.
     */
    private fun configureLayout() {
        /* Long-press dragging is disabled for print-type products. */
        val isPrintType: Boolean = product.isPrintType

        val helper: RecyclerViewDragDropManager = RecyclerViewDragDropManager()
        helper.setInitiateOnLongPress(!isPrintType)
        helper.setInitiateOnMove(false)
        helper.setLongPressTimeout(750)
        helper.setDragStartItemAnimationDuration(250)
        helper.setDraggingItemAlpha(0.8f)
        helper.setDraggingItemScale(0.7f)
        helper.setDraggingItemRotation(15f)
        helper.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP)
        helper.setDragEdgeScrollSpeed(0.01f)
        helper.setDraggingItemShadowDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.dragged_image_background_shape
            ) as NinePatchDrawable?
        )
        dragDropManager = helper

        /* Photo books keep their first and last pages apart from the arranged list. */
        if (product.mainCategoryCode == "photobooks") {
            if (isFromCart) {
                // Cart photo books store their cover pages as the first and last entries. They
                // move to photoBookPages, so only the inner pages are draggable.
                photoBookPages.add(finalImageObjects.first())
                photoBookPages.add(finalImageObjects.last())
                // Remove index 0 first, so size - 1 is taken after the shift. With 10 items, items
                // 0 and 9 go to the pages and 8 remain. This needs at least two items; first()
                // throws on an empty list.
                finalImageObjects.removeAt(0)
                finalImageObjects.removeAt(finalImageObjects.size - 1)
            } else {
                // Both page slots hold this same placeholder instance, flagged as deleted until
                // real pages are chosen.
                val placeholder = ImageObject()
                placeholder.isDeletedFromCart = true
                photoBookPages.add(placeholder)
                photoBookPages.add(placeholder)
            }
            dragImageProvider = ArrangeableImageList(finalImageObjects)
        } else {
            dragImageProvider = ArrangeableImageList(finalImageObjects)
        }

        // This local shadows the field and is copied to it below. The coroutine captures the
        // local.
        var columns: Int = 1

        val category = product.mainCategoryCode?.lowercase(Locale.ROOT)

        if (category == "calendar") {
            columns = 2
        } else if (product.isStrip) {
            // Integer division. With 12 images, portrait gives 12 / 4 = 3 columns and landscape
            // gives 12 / 3 = 4.
            columns = (finalImageObjects.size / (if ((product.portrait)) 4 else 3))
        } else if (product.isPoster) {
            if (product.productCanvas != null) {
                columns = product.productCanvas!!.columnsCount
            } else {
                val count = finalImageObjects.size
                // A 35-image poster gives 5 columns in portrait (35 / 7) and 7 in landscape (35 /
                // 5). Otherwise, 70 images give 7 in portrait (70 / 10) and 10 in landscape (70 /
                // 7).
                columns = if (count == 35) (count / (if ((product.portrait)) 7 else 5)) else (count / (if ((product.portrait)) 10 else 7))
            }
        } else if (product.isFrame234) {
            columns = 2
        } else if (product.isFrame44) {
            columns = 4
        } else if (product.productCanvas != null) {
            columns = product.productCanvas!!.columnsCount
        }

        this.columns = columns

        // Runs on Main, so the views below are touched on the UI thread. It suspends while
        // computeAvailableHeight waits, and is cancelled when the screen is destroyed.
        lifecycleScope.launch {
            val availableHeight: Int = computeAvailableHeight()
            (arrangeRecyclerView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                0,
                0,
                0,
                0
            )

            // The trailing lambda lets the adapter shift the list right by a width it computes.
            // The margins are reset to zero first, so each new width replaces the last.
            val adapter = ProductImageAdapter(
                isFromCart,
                dragImageProvider,
                product,
                this@ArrangeProductActivity,
                availableHeight,
                columns
            ) { width: Int ->
                (arrangeRecyclerView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    width,
                    0,
                    0,
                    0
                )
            }

            adapter.setDeleteItemListener(object : ProductImageAdapter.OnDeleteItemListener {
                override fun onItemDelete(imageObject: ImageObject, position: Int) {
                    AppUtils.showFlaggedConfirmDialog(
                        this@ArrangeProductActivity,
                        R.string.removeImageMessage,
                        true,
                        { removeImage(imageObject, position) },
                        true
                    )
                }
            })

            adapter.setAddNewImageClickListener(object : ProductImageAdapter.OnAddNewImageClickListener {
                override fun onImageClick(imageObject: ImageObject, position: Int) {
                    pendingPosition = position
                    selectImages(1, 1)
                }
            })

            photoAdapter = adapter
            // The RecyclerView must get the drag manager's wrapper, not the raw adapter, for
            // dragging to work. The raw adapter is kept in photoAdapter for the notify calls. The
            // wrapper is released in onDestroy.
            val currentAdapter = dragDropManager!!.createWrappedAdapter(adapter)
            wrappedAdapter = currentAdapter

            adapter.setSelectedPosition(1)

            val gridLayoutManager =
                GridLayoutManager(this@ArrangeProductActivity, columns, RecyclerView.VERTICAL, false)
            arrangeRecyclerView.layoutManager = gridLayoutManager
            arrangeRecyclerView.adapter = currentAdapter
            arrangeRecyclerView.itemAnimator = DraggableItemAnimator()

            dragDropManager!!.attachRecyclerView(arrangeRecyclerView)

            if (product.isMultiFrame) {
                val viewTreeObserver =
                    requireViewById<RelativeLayout>(R.id.multiFrameLayout).viewTreeObserver
                viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val currentObserver =
                            requireViewById<RelativeLayout>(R.id.multiFrameLayout).viewTreeObserver
                        // Removing the listener first makes the sizing run once. Otherwise the new
                        // layoutParams would trigger another global layout and run it again.
                        currentObserver.removeOnGlobalLayoutListener(this)
                        // Example: a container height of 1000 gives a square of 588 for Frame234
                        // (1000 / 1.7) and 714 otherwise (1000 / 1.4).
                        val divisor = (if ((product.isFrame234)) 1.7f else 1.4f)
                        val size =
                            (requireViewById<RelativeLayout>(R.id.multiFrameLayout).height / divisor).toInt()
                        val centeredParams = RelativeLayout.LayoutParams(size, size)
                        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        arrangeRecyclerView.layoutParams = centeredParams
                    }
                })
            }
        }
    }

    /**
     * Loads/caches all views, caption section, drag helper and action button.
     * Handles both MultiFrame and classic RecyclerView layouts.
     */
    private fun setupViews() {
        arrangeRecyclerView = if (product.isMultiFrame) {
            requireViewById<RecyclerView>(R.id.frameRecyclerView)
        } else {
            requireViewById<RecyclerView>(R.id.photoRecyclerView)
        }
        requireViewById<LinearLayout>(R.id.multiFrameContainer).visibility =
            if (product.isMultiFrame) View.VISIBLE else View.GONE
        requireViewById<RecyclerView>(R.id.photoRecyclerView).visibility =
            if (!product.isMultiFrame) View.VISIBLE else View.GONE

        // The add button appears only when editing from the cart and the product does not need an
        // exact count.
        if (!product.userMustSelectExactly) {
            if (isFromCart) {
                val addButton: ImageView = requireViewById<ImageView>(R.id.addPhotosButton)
                addButton.setImageResource(R.drawable.add_icon)
                addButton.visibility = View.VISIBLE
                addButton.setOnClickListener { view: View? -> onAddPhotosClicked(view) }
            }
        }
        if (product.colorable) {
            // The color button takes the add button's slot unless that button is already visible,
            // in which case it uses the alternate slot.
            var colorButton: ImageView = requireViewById<ImageView>(
                (if ((requireViewById<ImageView>(R.id.addPhotosButton).visibility
                            == View.VISIBLE)
                ) R.id.colorButtonAlt else R.id.addPhotosButton)
            )
            colorButton.setImageResource(R.drawable.color_icon)
            colorButton.visibility = View.VISIBLE
            colorButton.setOnClickListener { view: View? -> onColorToggleClicked(view) }
        }
        val cautionContainer: LinearLayout =
            requireViewById<LinearLayout>(R.id.descriptionLayout)
        AppUtils.buildCautionViews(cautionContainer, product, this)
        configureLayout()
        if (!isFromCart) {
            AppUtils.areAllImagesValid(this, finalImageObjects, product, false)
        }
        setupActionButton()
    }

    /**
     * Adds one or many photos to the current arrangement depending on the
     * product rules.
     */
    private fun onAddPhotosClicked(view: View?) {
        if (finalImageObjects.size < product.maximumCount) {
            // Asks only for the remaining capacity. With a maximum of 20 and 14 chosen, it selects
            // up to 6.
            selectImages(0, product.maximumCount - finalImageObjects.size)
        } else if (product.userMustSelectOneToInfinite) {
            selectImages(product.minimumCount, product.maximumCount)
        } else {
            AppUtils.showToastMessage(getString(R.string.cant_select_more_than, product.maximumCount))
        }
        // Returned images are appended after the current list. Their arrangement starts at size +
        // 1.
        pendingPosition = finalImageObjects.size
    }

    private fun onColorToggleClicked(view: View?) {
        product.isWhiteColorFrame = product.isWhiteColorFrame.not()
        if ((product.isStrip || product.isPoster)) {
            // Only strip and poster lists repaint their background. The adapter refresh redraws
            // the frames.
            requireViewById<RecyclerView>(R.id.photoRecyclerView).setBackgroundColor(
                if (product.isWhiteColorFrame) Color.WHITE else Color.BLACK
            )
        }
        requireViewById<RelativeLayout>(R.id.multiFrameLayout).setBackgroundResource(
            if (product.isWhiteColorFrame) R.drawable.color_icon_white else R.drawable.color_icon_black
        )
        if (photoAdapter != null) {
            photoAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Validates that no slot is deleted and the minimum count is reached.
     */
    private fun hasValidSelection(): Boolean {
        var isDeleted = false
        for (io in finalImageObjects) {
            if (io.isDeletedFromCart) {
                isDeleted = true
                break
            }
        }
        // Valid only when no slot is flagged and the count meets the minimum. With a minimum of
        // 10, 9 images fail.
        return !(isDeleted || finalImageObjects.size < product.minimumCount)
    }

    /**
     * Helper to refresh a single slot after editing/replacing an [ImageObject].
     */
    private fun updateImageAt(position: Int, imageObject: ImageObject) {
        val dragImage = dragImageProvider.getItem(position)
        dragImage.updateImageObjectData(imageObject)
        photoAdapter?.notifyItemChanged(position)
    }

    /**
     * Opens the image selection screen to pick between [minimum] and [maximum] images.
     */
    private fun selectImages(minimum: Int, maximum: Int) {
        val intent: Intent = Intent(this, SelectImageActivity::class.java)
            .putExtra("product", Gson().toJson(product))
            .putExtra("min_count_extras", minimum)
            .putExtra("max_count_extras", maximum)
            .putExtra("is_from_cart", true)
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }

    /**
     * Removes a photo either by flagging it as deleted (when the product needs an
     * exact count) or by physically removing it from the list.
     */
    private fun removeImage(imageObject: ImageObject, position: Int) {
        // Only ids other than "0" are queued for deletion on the server.
        if (imageObject.photoIdInServer != "0") {
            TemporalDataBase.photoIdsToDelete.add(imageObject.photoIdInServer)
        }
        // Fixed-count products keep the slot but flag it. hasValidSelection then fails until the
        // slot is replaced.
        if (product.userMustSelectExactly) {
            imageObject.isDeletedFromCart = true
            finalImageObjects[position] = imageObject
            photoAdapter?.notifyItemChanged(position)
        } else {
            // Removes the photo from both lists; a drag reorders only the provider's list.
            finalImageObjects.remove(imageObject)
            dragImageProvider.removeItem(position)
            photoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the dialog collecting/updating the product's caption.
     */
    private fun showCaptionDialog() {
        val dialog = Dialog(this@ArrangeProductActivity)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_product_caption)
        dialog.setCancelable(true)
        dialog.findViewById<EditText>(R.id.captionEdit).setText(originalCaption)
        dialog.findViewById<EditText>(R.id.captionEdit).requestFocus()
        dialog.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.captionConfirm).setOnClickListener { view: View? ->
            onCaptionConfirmed(
                dialog,
                view
            )
        }
        dialog.show()
    }

    /**
     * Persists the caption entered in the dialog and proceeds with the purchase flow.
     */
    private fun onCaptionConfirmed(dialog: Dialog, view: View?) {
        caption = dialog.findViewById<EditText>(R.id.captionEdit).text.toString()
        // Once set, captionChanged is not cleared here, so it stays true even if the caption is
        // edited back.
        if (caption != originalCaption) {
            captionChanged = true
        }
        submitArrangement()
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A finished photo book cover screen also closes this screen.
        if (requestCode == REQUEST_CODE_PHOTOBOOK && resultCode == Activity.RESULT_OK) {
            finish()
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (data != null) {
                val position = data.extras!!.getInt("position")
                val extras = data.extras
                val image = Gson().fromJson(
                    extras?.getString("image"),
                    ImageObject::class.java
                )
                image.isUpdated = true
                // Photo books add 1 because their cover is held outside this list. Position 0
                // becomes 1 there and 0 elsewhere.
                image.arrangement = position + (if ((product.mainCategoryCode == "photobooks")) 1 else 0)
                updateImageAt(position, image)
            }
        } else if (requestCode == REQUEST_CODE_ARRANGE && data != null) {
            val position = data.extras!!.getInt("position")
            val extras = data.extras
            val image = Gson().fromJson(
                extras?.getString("image"),
                ImageObject::class.java
            )
            image.isUpdated = true
            image.arrangement = position + (if ((product.mainCategoryCode == "photobooks")) 1 else 0)
            updateImageAt(position, image)
        }

        // This is a separate check, not part of the chain above. setupActionButton below runs
        // after every result.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras
            val imageObjects = Gson().fromJson<ArrayList<ImageObject>>(
                extras?.getString("images"),
                object : TypeToken<List<ImageObject>>() {
                }.type
            )
            for ((i, io) in imageObjects.withIndex()) {
                io.isUpdated = true
                // Example: pendingPosition 5 with three returned images gives arrangements 6, 7
                // and 8.
                io.arrangement = pendingPosition + i + 1
            }
            if (product.userMustSelectExactly) {
                // Fixed-count products replace only the pending slot, using the first returned
                // image.
                finalImageObjects[pendingPosition] = imageObjects[0]
                updateImageAt(pendingPosition, imageObjects[0])
            } else {
                finalImageObjects.addAll(imageObjects)
                dragImageProvider.addImageObjects(imageObjects)
                photoAdapter?.notifyDataSetChanged()
            }
        }
        setupActionButton()
    }

    /**
     * Handles the hardware back button, returning the arranged images to the caller.
     */
    override fun onBackPressed() {
        val backIntent: Intent = Intent().putExtra("images", Gson().toJson(finalImageObjects))
        if (cancelOnBack) {
            // Result code 2 is sent without the images intent.
            setResult(2)
        } else {
            setResult(RESULT_OK, backIntent)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arrange_product)
        readIntentExtras()
        val backButton = requireViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener { view: View? -> onBackClicked(view) }
        requireViewById<TextView>(R.id.titleText).text =
            getString(if (isFromCart) R.string.editTitle else R.string.arrangeTitle)
    }

    /**
     * Routes back presses through [onBackPressed] so we honor the final behavior.
     */
    private fun onBackClicked(view: View?) {
        onBackPressed()
    }

    override fun onDestroy() {
        // The drag manager is released before its RecyclerView is detached and the wrapper chain
        // freed.
        if (dragDropManager != null) {
            dragDropManager!!.release()
            dragDropManager = null
        }
        // The list is set up only once the product is loaded; a screen closed earlier has none.
        if (::arrangeRecyclerView.isInitialized) {
            arrangeRecyclerView.itemAnimator = null
            arrangeRecyclerView.adapter = null
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter!!)
            wrappedAdapter = null
        }
        // photoIdsToDelete is shared state. Clearing it keeps queued deletions from leaking into
        // the next edit.
        TemporalDataBase.photoIdsToDelete.clear()
        photoAdapter = null
        super.onDestroy()
    }

    override fun onPause() {
        if (dragDropManager != null) {
            // Cancels any drag in progress so it does not stay active while the screen is paused.
            dragDropManager!!.cancelDrag()
        }
        super.onPause()
    }
}
