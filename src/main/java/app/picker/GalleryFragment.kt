package app.picker

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * The device-gallery tab of the image picker. It loads the albums from MediaStore (an "All Photos"
 * album first, then one per bucket), shows the pictures of one album in a grid and keeps the
 * selection. The host activity implements [Callbacks].
 */
class GalleryFragment : Fragment() {

    /** What the host does with the picker. */
    interface Callbacks {
        fun setAlbumTitle(name: String)
        fun onEntrySelected(entry: ImageEntry)
        fun onEntryDeselected(entry: ImageEntry)

        /** Entries selected when the picker opens. */
        val initialEntries: List<ImageEntry>

        /** Called with the whole selection after every change. */
        fun showEntries(entries: List<ImageEntry>)

        /** Called each time the picker shows again (first start, return from settings). */
        fun onRefresh(viewHeight: Int)
        fun buildConfig(): PickerConfig
    }

    /** A tap on an album row. */
    fun interface OnAlbumClickListener {
        fun onAlbumClick(position: Int, view: View)
    }

    private lateinit var callbacks: Callbacks
    private lateinit var config: PickerConfig
    private lateinit var albumAdapter: AlbumAdapter
    private val imageAdapter = EntryAdapter()
    private var albums: List<AlbumEntry> = emptyList()
    private var currentAlbumId = ALL_PHOTOS_ID
    private val selected = ArrayList<ImageEntry>()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callbacks = context as Callbacks
        config = callbacks.buildConfig()
        selected.clear()
        selected.addAll(callbacks.initialEntries)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        albumAdapter = AlbumAdapter(requireContext()) { position, _ -> showAlbum(albums[position]) }
        view.findViewById<RecyclerView>(R.id.albumList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = albumAdapter
        }
        view.findViewById<RecyclerView>(R.id.galleryGrid).apply {
            layoutManager = GridLayoutManager(context, config.columns)
            adapter = imageAdapter
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        callbacks.onRefresh(view?.height ?: 0)
    }

    /** Reloads the albums from MediaStore off the main thread and shows the current album again. */
    fun refresh() {
        val appContext = requireContext().applicationContext
        Thread {
            val loaded = loadAlbums(appContext)
            mainHandler.post { onAlbumsLoaded(loaded) }
        }.start()
    }

    /** Shows the album list over the grid (the host calls it when the album title is tapped). */
    fun showAlbumList() {
        view?.findViewById<View>(R.id.albumList)?.visibility = View.VISIBLE
    }

    private fun onAlbumsLoaded(loaded: List<AlbumEntry>) {
        if (view == null) return
        albums = loaded
        albumAdapter.setAlbums(loaded)
        val album = loaded.firstOrNull { it.id == currentAlbumId } ?: loaded.firstOrNull()
        if (album != null) showAlbum(album)
    }

    private fun showAlbum(album: AlbumEntry) {
        currentAlbumId = album.id
        view?.findViewById<View>(R.id.albumList)?.visibility = View.GONE
        imageAdapter.entries = album.imageList
        imageAdapter.notifyDataSetChanged()
        callbacks.setAlbumTitle(album.name)
    }

    private fun toggle(entry: ImageEntry) {
        if (selected.remove(entry)) {
            callbacks.onEntryDeselected(entry)
        } else {
            if (selected.size >= config.maxSelection) return
            selected.add(entry)
            callbacks.onEntrySelected(entry)
        }
        callbacks.showEntries(ArrayList(selected))
    }

    private inner class EntryAdapter : RecyclerView.Adapter<EntryAdapter.EntryHolder>() {
        var entries: List<ImageEntry> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EntryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picker_image, parent, false))

        override fun getItemCount() = entries.size

        override fun onBindViewHolder(holder: EntryHolder, position: Int) {
            val entry = entries[position]
            Glide.with(holder.image)
                .load(File(entry.path))
                .apply(RequestOptions().override(config.thumbnailSize).centerCrop().placeholder(R.drawable.catalog_placeholder))
                .into(holder.image)
            holder.check.setBackgroundColor(config.selectionColor)
            holder.check.visibility = if (selected.contains(entry)) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                toggle(entry)
                notifyItemChanged(holder.adapterPosition)
            }
        }

        inner class EntryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.pickerImage)
            val check: View = itemView.findViewById(R.id.pickerCheck)
        }
    }

    companion object {
        /** The album name ImageSelectionView shows as the localized "all images". */
        const val ALL_PHOTOS = "All Photos"
        private const val ALL_PHOTOS_ID = -1L

        /**
         * Reads every picture MediaStore lists, newest first, and groups it by bucket. Without the
         * storage permission (or without a media provider) the list is empty.
         */
        fun loadAlbums(context: Context): List<AlbumEntry> {
            val all = ArrayList<ImageEntry>()
            val buckets = LinkedHashMap<Long, Pair<String, ArrayList<ImageEntry>>>()
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            )
            try {
                context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val path = cursor.getString(1) ?: continue
                        val entry = ImageEntry(cursor.getLong(0), path)
                        all.add(entry)
                        val bucket = buckets.getOrPut(cursor.getLong(2)) { Pair(cursor.getString(3) ?: "", ArrayList()) }
                        bucket.second.add(entry)
                    }
                }
            } catch (e: SecurityException) {
                return emptyList()
            }
            if (all.isEmpty()) return emptyList()
            val albums = arrayListOf(AlbumEntry(ALL_PHOTOS_ID, ALL_PHOTOS, all[0], all))
            for ((id, bucket) in buckets) albums.add(AlbumEntry(id, bucket.first, bucket.second[0], bucket.second))
            return albums
        }
    }
}
