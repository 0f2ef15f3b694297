/*
 * Binds each ThumbnailFilter to an item_filter_thumbnail row with its stored bitmap and name; no
 * scaling or filtering happens here. A tap passes the thumbnail's Filter to the listener set last,
 * and does nothing while none is set. The list is read as given, so the caller must notify the
 * adapter after changing it.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.alvalin.instachap.model.ThumbnailFilter
import com.zomato.photofilters.imageprocessors.Filter

/** The editor's filter strip: one filtered thumbnail and name per preset; a tap reports the preset's filter. */
class FilterAdapter(private val thumbnails: List<ThumbnailFilter>) : RecyclerView.Adapter<FilterAdapter.ThumbnailHolder>() {

    interface OnFilterSelectListener {
        fun onFilterSelected(filter: Filter)
    }

    private var listener: OnFilterSelectListener? = null

    fun setOnFilterSelectListener(listener: OnFilterSelectListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailHolder =
        ThumbnailHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_thumbnail, parent, false))

    override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
        val thumbnail = thumbnails[position]
        holder.itemView.findViewById<ImageView>(R.id.thumbnailImageView).setImageBitmap(thumbnail.image)
        holder.itemView.findViewById<TextView>(R.id.thumbnailNameTextView).text = thumbnail.name
        // The lambda captures this position's thumbnail and is replaced each time the holder is
        // rebound.
        holder.itemView.setOnClickListener { listener?.onFilterSelected(thumbnail.filter) }
    }

    override fun getItemCount(): Int = thumbnails.size

    class ThumbnailHolder(view: View) : RecyclerView.ViewHolder(view)
}
