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
import i2.f_2
import java.io.File

class AlbumAdapter(
    private val mContext: Context,
    private var mClickListener: r6.a_2.c_2
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val albums = mutableListOf<s6.a_2>()

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bindAlbum(viewHolder as AlbumHolder, i)
    }

    // The view type equals the position (see getItemViewType), so it is handed to the holder as its position
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AlbumHolder {
        // Inflating with no parent drops the layout_ attributes on the item layout's root view.
        return AlbumHolder(
            LayoutInflater.from(
                mContext
            ).inflate(
                o6.c_2.a,
                null
            ), mClickListener, i
        )
    }

    /**
     * One view type per position means a holder is only reused at the position it was made for.
     * That keeps AlbumHolder's fixed position correct, but rows are never recycled across
     * positions.
     */
    override fun getItemViewType(i: Int): Int {
        return i
    }

    /**
     * Null clears the list the same way an empty list does. Clearing first makes this a replace,
     * not an append, and the whole list is then redrawn.
     */
    fun setAlbums(albums: List<s6.a_2>?) {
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

    fun bindAlbum(viewHolder: AlbumHolder, i: Int) {
        val album = albums[i]
        viewHolder.titleView.text = album.b()
        viewHolder.countView.text = album.d().size.toString() + ""
        Glide.t(mContext)
            .v(File(album.c().b()))
            .a(f_2().d().e0(o6.d_2.c))
            .H0(viewHolder.thumbnail)
    }

    class AlbumHolder(
        itemView: View,
        private var mListener: r6.a_2.c_2,
        private val position: Int
    ) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val container = itemView.findViewById<View>(
            o6.b_2.c
        ) as RelativeLayout
        val thumbnail = itemView.findViewById<View>(
            o6.b_2.d
        ) as ImageView
        val titleView = itemView.findViewById<View>(
            o6.b_2.f
        ) as TextView
        val countView = itemView.findViewById<View>(
            o6.b_2.b
        ) as TextView

        init {
            container.setOnClickListener(this)
        }

        /**
         * This reports the position stored when the holder was created, not the holder's current
         * adapter position.
         */
        override fun onClick(view: View) {
            mListener.c(position, view)
        }
    }
}
