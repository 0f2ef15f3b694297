/*
 * Lists photo albums, each row showing the album's name, its image count and its cover. setAlbums
 * replaces the whole list and redraws every row. getItemViewType returns the position, so every
 * position has its own view type, and a holder is only reused for the position it was created for.
 * Each holder keeps that position and reports it, together with the tapped view, to the
 * GalleryFragment.OnAlbumClickListener.
 */
package app.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alvalin.instachap.R
import com.bumptech.glide.request.RequestOptions
import java.io.File

class AlbumAdapter(
    private val mContext: Context,
    private var mClickListener: GalleryFragment.OnAlbumClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this list; setAlbums copies the caller's entries into it and does not keep
     * the caller's list.
     */
    private val albums = mutableListOf<AlbumEntry>()

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only creates AlbumHolder.
        bindAlbum(viewHolder as AlbumHolder, position)
    }

    // The view type equals the position (see getItemViewType), so it is handed to the holder as its position
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AlbumHolder {
        return AlbumHolder(
            LayoutInflater.from(
                mContext
            ).inflate(
                R.layout.item_album,
                null
            ), mClickListener, viewType
        )
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun setAlbums(albums: List<AlbumEntry>?) {
        // A null list is treated like an empty one and clears every row.
        if (albums != null) {
            this.albums.clear()
            this.albums.addAll(albums)
        } else {
            this.albums.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    fun bindAlbum(viewHolder: AlbumHolder, position: Int) {
        val album = albums[position]
        viewHolder.titleView.text = album.name
        // The count is the size of the album's image list, so an album with 12 images shows "12".
        viewHolder.countView.text = album.imageList.size.toString()
        Glide.with(mContext)
            .load(File(album.coverImage.path))
            .apply(RequestOptions().optionalCenterCrop().placeholder(R.drawable.catalog_placeholder))
            .into(viewHolder.thumbnail)
    }

    class AlbumHolder(
        itemView: View,
        private var mListener: GalleryFragment.OnAlbumClickListener,
        private val position: Int
    ) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val container = itemView.findViewById<RelativeLayout>(
            R.id.albumContainer
        )
        val thumbnail = itemView.findViewById<ImageView>(
            R.id.albumCover
        )
        val titleView = itemView.findViewById<TextView>(
            R.id.albumName
        )
        val countView = itemView.findViewById<TextView>(
            R.id.albumCount
        )

        init {
            // Only taps on the container view reach onClick.
            container.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The position reported is the one fixed when the holder was created, which equals its
            // view type.
            mListener.onAlbumClick(position, view)
        }
    }
}
