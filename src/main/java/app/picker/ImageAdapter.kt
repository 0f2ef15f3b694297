package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.ImageObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The Instagram tab's grid: shows each image's thumbnail and marks the ones selected in
 * [SelectImageActivity]; a tap selects or deselects the image there.
 */
class ImageAdapter(
    private val activity: SelectImageActivity,
    private val images: ArrayList<ImageObject>
) : RecyclerView.Adapter<ImageAdapter.ImageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_picker_image, parent, false))

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val image = images[position]
        Glide.with(activity)
            .load(image.croppedImagePath)
            .apply(RequestOptions().centerCrop().placeholder(R.drawable.catalog_placeholder))
            .into(holder.image)
        holder.check.visibility = if (activity.isInstagramImageSelected(image)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            activity.toggleInstagramImage(image)
            notifyItemChanged(holder.adapterPosition)
        }
    }

    /** The images from index [start] up to [end] (the list's new size) were appended. */
    fun onImagesAdded(start: Int, end: Int) {
        notifyItemRangeInserted(start, end - start)
    }

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.pickerImage)
        val check: View = itemView.findViewById(R.id.pickerCheck)
    }
}
