/*
 * Shows a product's photos in a RecyclerView whose items the user can drag to reorder, and offers
 * crop, delete or add actions for each photo. onCreateViewHolder picks one item layout per product
 * kind (calendar, multi-frame pack, table-form canvas or the default list item), and for
 * table-form products that are not multi-frame it also writes a new ProductCanvas into the shared
 * product before AppUtils sizes the canvas. Each ImageViewHolder.bind reads its image from
 * ArrangeableImageList at the holder's current adapter position, so drags that reorder that list
 * change what later binds show. Delete and add taps reach the caller only through listeners set
 * beforehand, while crop launches CropActivity directly with request code 2.
 */
package app.arrange

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.alvalin.instachap.controller.edit.CropActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.ProductCanvas
import com.alvalin.instachap.databinding.DialogImageActionBinding
import res.AppDrawables
import res.ArrayIds
import res.LayoutIds
import res.ViewIds
import app.util.AppUtils
import java.util.Locale

/**
 * availableHeight is forwarded to AppUtils as mWidth, and columns is used both as frameBg there
 * and as the column count of any ProductCanvas built here. context must be an Activity for
 * cropping, because startCropActivity casts it.
 */
class ProductImageAdapter(
    private val isFromCart: Boolean,
    private val images: ArrangeableImageList,
    var product: Product,
    private var context: Context,
    private val availableHeight: Int = 0,
    private val columns: Int = 0,
    private val applySidePadding: ((Int) -> Unit)? = null
) :
    RecyclerView.Adapter<ProductImageAdapter.ImageViewHolder>(), DraggableItemAdapter<ProductImageAdapter.ImageViewHolder> {

    private var addNewImageClickListener: OnAddNewImageClickListener? = null
    private var deleteListener: OnDeleteItemListener? = null
    private var selectedPosition = 0

    init {
        // Item ids come from each ImageObject.id through getItemId, so those ids have to be unique
        // within the list for RecyclerView and the drag library to track rows.
        setHasStableIds(true)
    }

    /**
     * The image and the whole product travel as Gson JSON extras along with the position, so the
     * result arrives in the hosting activity's onActivityResult under request code 2; a
     * non-Activity context fails the cast with ClassCastException.
     */
    private fun startCropActivity(item: ImageObject, position: Int) {
            (context as Activity).startActivityForResult(
                Intent(context, CropActivity::class.java)
                    .putExtra("image", Gson().toJson(item))
                    .putExtra("product", Gson().toJson(product))
                    .putExtra("position", position), 2
            )
    }

    /**
     * position indexes both the title array and the icon array, so each array needs at least as
     * many entries as there are images, or getStringArray's result throws out of range.
     */
    private fun bindFrameTitle(itemView: View, position: Int) {
        var titleArray = ArrayIds.specialFrameTitles
        val typedFrameArray = context.resources.obtainTypedArray(
            when {
                // simi2 is tested first, so a code matching both rules gets the simi icons; either
                // special case keeps the special title array, and only the fallback switches to
                // the plain titles.
                product.code?.contains("simi2") == true -> ArrayIds.simiFrameIcons
                product.code?.startsWith("calendarsh") == true -> ArrayIds.calendarShFrameIcons
                else -> {
                    titleArray = ArrayIds.frameTitles
                    ArrayIds.frameIcons
                }
            }
        )
        itemView.findViewById<TextView>(
            ViewIds.titleTv
        ).text = context.resources.getStringArray(
            titleArray
        )[position]

        itemView.findViewById<ImageView>(
            ViewIds.frameIc
        ).setImageResource(
            typedFrameArray.getResourceId(
                position, 0
            )
        )
        // The TypedArray has to be recycled after its last read, which is why it is released only
        // after the icon id has been taken.
        typedFrameArray.recycle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            when {
                // The calendar test comes first and lowercases the code, so any calendar product,
                // whatever its case, uses the calendar layout even if it is also table-form.
                product.mainCategoryCode?.lowercase(Locale.ROOT) == "calendar" -> LayoutIds.calendar_ratio4_item_view_holder
                product.isTableForm -> {

                    when {
                        product.isMultiFrame -> LayoutIds.pack_detail_item_view_holder
                        else -> {
                            // This assigns product.productCanvas as a side effect each time a
                            // holder is created, and it must happen before changeCanvasLayout
                            // below reads the product.
                            product.productCanvas = when {
                                product.isStrip -> {
                                    // Portrait strips get a 110 by 120 canvas with left margin 5,
                                    // landscape strips 120 by 110 with left margin 10; both hold
                                    // 100 by 100 cells with top margin 5.
                                    val canvasWidth = if(product.portrait) 110L else 120L
                                    val canvasHeight = if(!product.portrait) 110L else 120L
                                    val cellWidth = 100L
                                    val cellHeight = 100L
                                    val topMargin = 5
                                    val leftMargin = if(product.portrait) 5 else 10
                                    ProductCanvas(canvasWidth, canvasHeight, cellWidth, cellHeight, topMargin, leftMargin, columns)
                                }

                                else -> {
                                    // A 100 by 100 cell plus a margin of 2 on each side gives the
                                    // 104 by 104 canvas.
                                    val canvasWidth = 104L
                                    val canvasHeight = 104L
                                    val cellWidth = 100L
                                    val cellHeight = 100L
                                    val topMargin = 2
                                    val leftMargin = 2
                                    ProductCanvas(canvasWidth, canvasHeight, cellWidth, cellHeight, topMargin, leftMargin, columns)
                                }
                            }

                            LayoutIds.multiframe_view_holder
                        }
                    }
                }
                else -> LayoutIds.recycler_product_item_view_holder
            }, parent, false
        )

        // Calendar layouts expose calendarCanvas and the others canvas, hence the fallback lookup;
        // itemCount is read at creation time, so the number of images then shapes the layout.
        if (!product.isMultiFrame) {
            AppUtils.changeCanvasLayout(
                product = product,
                canvasView = itemView.findViewById(ViewIds.calendarCanvas) ?: itemView.findViewById(ViewIds.canvas),
                cellView = itemView.findViewById(ViewIds.photo),
                onSidePadding = applySidePadding,
                mWidth = availableHeight,
                frameBg = columns,
                spacing = itemCount
            )
        }

        return ImageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // bind ignores the position argument and reads adapterPosition itself.
        holder.bind()
    }

    /**
     * Dragging may start from any point of any item.
     */
    override fun onCheckCanStartDrag(
        holder: ImageViewHolder, position: Int, x: Int, y: Int
    ) = true

    override fun onCheckCanDrop(
        draggingPosition: Int, dropPosition: Int
    ) = true

    /**
     * A null range lets an item move anywhere in the list.
     */
    override fun onGetItemDraggableRange(
        holder: ImageViewHolder, position: Int
    ): ItemDraggableRange? {
        return null
    }

    override fun getItemCount(): Int {
        return images.size()
    }

    override fun onItemDragStarted(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Only the backing list is reordered here; the rows are refreshed in onItemDragFinished.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        images.swapItems(fromPosition, toPosition)
    }

    override fun onItemDragFinished(
        fromPosition: Int, toPosition: Int, result: Boolean
    ) {
        // Both ends are redrawn whatever the result flag says, so the position-based number labels
        // and click positions are rebound.
        notifyItemChanged(fromPosition)
        notifyItemChanged(toPosition)
    }

    override fun getItemId(position: Int)
        = images.getItem(position).id

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun setAddNewImageClickListener(onAddNewImageClickListener: OnAddNewImageClickListener) {
        this.addNewImageClickListener = onAddNewImageClickListener
    }

    fun setDeleteItemListener(onDeleteItemListener: OnDeleteItemListener) {
        this.deleteListener = onDeleteItemListener
    }

    /**
     * The crop and delete buttons both close the dialog after acting, and both use the position
     * passed in when the dialog opened.
     */
    fun showImageOptionsDialog(image: ImageObject, position: Int) {
        val dialog = Dialog(context)
        // The window must be transparent and untitled before setContentView, since
        // requestWindowFeature is only honoured before content is set.
        dialog.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(
            Window.FEATURE_NO_TITLE
        )

        val binding = DialogImageActionBinding.inflate(LayoutInflater.from(dialog.context))
        dialog.setContentView(binding.root)

        // The dialog is 70 percent of the screen width by integer math, so a 1080 px screen gives
        // 1080 * 7 / 10 = 756 px.
        binding.root.layoutParams = FrameLayout.LayoutParams(AppUtils.screenWidth * 7 / 10, LinearLayout.LayoutParams.WRAP_CONTENT)

        binding.cropButton.setOnClickListener {
            startCropActivity(image, position)
            dialog.dismiss()
        }

        binding.deleteButton.setOnClickListener {
            deleteListener?.onItemDelete(image, position)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * As an inner class the holder reads the adapter's images, product and listeners directly.
     */
    inner class ImageViewHolder(itemView: View) : AbstractDraggableItemViewHolder(itemView) {

        fun bind() {
            val image = images.getItem(adapterPosition)

            val holderLayout = itemView

            // Posters tint the canvas white or black to match the frame colour.
            if(product.isPoster) {
                holderLayout.findViewById<FrameLayout>(
                    ViewIds.canvas
                ).setBackgroundColor(
                    when(product.isWhiteColorFrame) {
                        true -> Color.WHITE
                        false -> Color.BLACK
                    }
                )
            }

            when {
                (product.mainCategoryCode?.lowercase(Locale.ROOT) == "calendar") -> bindFrameTitle(holderLayout, adapterPosition)
                // One-frame products hide the number label, show the frame icon and tint it black
                // unless the frame is white.
                product.isOneFrame -> {
                    holderLayout.findViewById<TextView>(ViewIds.plugItemTv).visibility = View.GONE
                    holderLayout.findViewById<ImageView>(ViewIds.blackFrameIcon).visibility = View.VISIBLE

                    if(!product.isWhiteColorFrame) {
                        holderLayout.findViewById<ImageView>(ViewIds.blackFrameIcon).setColorFilter(Color.BLACK)
                    }

                    // Center the photo inside the frame at 5/7 of the canvas size
                    (holderLayout.findViewById<ImageView>(
                        ViewIds.photo).layoutParams as RelativeLayout.LayoutParams).also {
                        it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        // For example a 350 px canvas gives a 250 px photo.
                        it.width = (holderLayout.findViewById<FrameLayout>(ViewIds.canvas).layoutParams.width * 0.71428573f).toInt()
                        it.height = (holderLayout.findViewById<FrameLayout>(ViewIds.canvas).layoutParams.height * 0.71428573f).toInt()
                    }

                }
                // Outside table-form and photobook products each item shows its one-based number,
                // so position 0 reads "1".
                !(product.isTableForm || product.mainCategoryCode == "photobooks") -> {
                    holderLayout.findViewById<TextView>(
                        ViewIds.plugItemTv
                    ).also {
                        it.visibility = View.VISIBLE
                        it.text = (adapterPosition+1).toString()
                    }

                }
            }

            holderLayout.findViewById<ImageView>(
                ViewIds.cropImageProduct
            ).visibility = when {
                image.isMustCrop -> View.VISIBLE
                else -> View.GONE
            }

            // The delete icon exists only outside table form, is hidden once the image is marked
            // deleted from the cart, and reports the adapter position at tap time.
            if(!product.isTableForm)
                holderLayout.findViewById<ImageView>(
                    ViewIds.deleteImageProduct
                ).also {
                    it.visibility = when {
                        !image.isDeletedFromCart -> View.VISIBLE
                        else -> View.GONE
                    }

                    it.setOnClickListener {
                        deleteListener?.onItemDelete(image, adapterPosition)
                    }
                }

            // A deleted slot shows the add-image drawable; otherwise the cropped file wins over
            // the original.
            val imageUri = when {
                image.isDeletedFromCart -> AppDrawables.addImage
                image.isCropped -> image.croppedImagePath
                else -> image.originalImagePath
            }

            // A 100 by 100 unanimated request serves as the thumbnail while the full
            // center-cropped image loads; the full request skips the memory cache but may use the
            // disk cache.
            Glide.with(holderLayout.context)
                .load(imageUri).apply(
                    RequestOptions()
                        .override(100, 100)
                        .dontAnimate()
                ).let {
                    Glide.with(holderLayout.context)
                        .load(imageUri)
                        .thumbnail(it)
                            .apply(
                                RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .placeholder(
                                        AppDrawables.imagePlaceholder
                                    )
                            )
                            .into(holderLayout.findViewById<ImageView>(ViewIds.photo))
                }

            // Order sets priority: a deleted slot goes to the add listener only when one is set,
            // otherwise table-form opens the options dialog and everything else opens cropping.
            itemView.setOnClickListener {
                when {
                    image.isDeletedFromCart && addNewImageClickListener != null -> addNewImageClickListener?.onImageClick(image, adapterPosition)
                    product.isTableForm -> showImageOptionsDialog(image, adapterPosition)
                    else -> startCropActivity(image, adapterPosition)
                }
            }

            // Tips are shown only when the adapter is not used from the cart.
            if(!isFromCart) {
                AppUtils.setImageVisibility(
                    holderLayout.context,
                    holderLayout.findViewById<ImageView>(ViewIds.tipsImageView),
                    product,
                    image
                )
            }
        }

    }

    /**
     * Called from the delete icon and from the dialog's delete button with the image and its
     * position.
     */
    interface OnDeleteItemListener {
        fun onItemDelete(image: ImageObject, position: Int)
    }

    /**
     * Called when a slot marked deleted from the cart is tapped, so the caller can supply a new
     * image.
     */
    interface OnAddNewImageClickListener {
        fun onImageClick(image: ImageObject, position: Int)
    }
}
