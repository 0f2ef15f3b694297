/*
 * Shows an ArrangeableImageList as draggable rows that can be reordered, each showing the image's
 * cropped file once it is cropped and its original file before that. Drag callbacks from the
 * advrecyclerview library allow a drag to start from any row and a drop on any position, and
 * onMoveItem reorders images in step with the view. Tapping a row's image opens CropActivity and
 * passes the image, the product and the row position as extras. The images list and product are
 * shared by every holder, and context is cast to Activity when an image is tapped.
 */
package app.arrange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.edit.CropActivity
import com.alvalin.instachap.model.Product
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder

class CalendarImageAdapter(val images: ArrangeableImageList, var product: Product, var context: Context) : RecyclerView.Adapter<CalendarImageAdapter.ProductImageHolder>(), DraggableItemAdapter<CalendarImageAdapter.ProductImageHolder> {

    init {
        // RecyclerView tracks rows by the id from getItemId, so each image's id must be unique and
        // must not change while it is in the list, or moved rows lose track of their views.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductImageHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.arrange_image_item, parent, false)
        return ProductImageHolder(itemView)
    }

    /**
     * The position argument is not used, because the holder reads its own adapterPosition.
     */
    fun bindImage(holder: ProductImageHolder, position: Int) {
        holder.bind()
    }
    fun canStartDrag(
        viewHolder: ProductImageHolder,
        position: Int,
        x: Int,
        y: Int
    ): Boolean {
        // The touch coordinates are ignored, so a drag can start from any point on any row.
        return true
    }

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
    }

    override fun onCheckCanStartDrag(
        viewHolder: ProductImageHolder,
        position: Int,
        x: Int,
        y: Int
    ): Boolean = canStartDrag(viewHolder, position, x, y)

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {

        // Moving an item onto its own position changes nothing, so neither images nor notifyItemMoved is
        // touched.
        if (fromPosition == toPosition) {
            return
        }

        // The backing list is reordered before notifyItemMoved is called, so anything that reads images
        // afterwards already sees the new order.
        images.moveItem(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Every drop position is accepted.
     */
    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true
    override fun onGetItemDraggableRange(viewHolder: ProductImageHolder, position: Int): ItemDraggableRange? = getDraggableRange(viewHolder, position)
    fun getDraggableRange(viewHolder: ProductImageHolder, position: Int): ItemDraggableRange? {

        // Returning no range leaves the drag free to move across the whole list.
        return null
    }
    override fun onBindViewHolder(holder: ProductImageHolder, position: Int) {
        bindImage(holder,position)
    }

    override fun getItemCount(): Int {
        return images.size()
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the image now at this position, so after a move the id follows the
        // image rather than the slot.
        return images.getItem(position).id
    }

    inner class ProductImageHolder(private val view: View) : AbstractDraggableItemViewHolder(view){
        fun bind() {
            // adapterPosition is read at bind time; the holder does not keep the position it was
            // first bound to.
            val arrangementImage = images.getItem(adapterPosition)
            if(arrangementImage.isMustCrop){
                view.findViewById<ImageView>(R.id.mustCropIcon).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.mustCropIcon).visibility = View.GONE
            }
            // Both caches are turned off, so each bind reads the file again, and a crop written to
            // the same path appears on the next bind.
            Glide
                .with(context)
                .load(if(arrangementImage.isCropped) arrangementImage.croppedImagePath else  arrangementImage.originalImagePath)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_black_24dp))
                .into(view.findViewById<ImageView>(R.id.image))
            // The image captured here is the one from the last bind, but the position extra reads
            // adapterPosition when the tap happens. The result comes back to the hosting Activity
            // with request code 0.
            view.findViewById<ImageView>(R.id.image).setOnClickListener(View.OnClickListener {
                (context as Activity).
                    startActivityForResult(Intent(context,CropActivity::class.java)
                        .putExtra("image", Gson().toJson(arrangementImage))
                        .putExtra("product",Gson().toJson(product))
                        .putExtra("position",adapterPosition),0)
            })
            // AppUtils decides whether the tips icon shows, based on the product and this image.
            AppUtils.setImageVisibility(context,view.findViewById<ImageView>(R.id.tipsImageView),product,arrangementImage)
        }
    }
}
