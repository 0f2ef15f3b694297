package adapter

import android.graphics.Bitmap
import com.alvalin.instachap.model.ThumbnailFilter

/**
 * Holds the editor's filter thumbnails. Each added thumbnail gets its filter applied to a small
 * copy of its image, because Filter.processFilter changes its input in place and the image given
 * is the editor's applied base.
 */
object ThumbnailManager {
    private const val THUMBNAIL_SIZE = 150
    private val thumbnails = ArrayList<ThumbnailFilter>()

    fun clearThumbnails() {
        thumbnails.clear()
    }

    fun addThumbnail(thumbnail: ThumbnailFilter) {
        val image = thumbnail.image
        if (image != null) {
            val scale = THUMBNAIL_SIZE / minOf(image.width, image.height).toFloat()
            val copy = Bitmap.createScaledBitmap(
                image,
                maxOf(1, (image.width * scale).toInt()),
                maxOf(1, (image.height * scale).toInt()),
                true
            ).copy(Bitmap.Config.ARGB_8888, true)
            thumbnail.image = thumbnail.filter.processFilter(copy)
        }
        thumbnails.add(thumbnail)
    }

    fun getThumbnails(): List<ThumbnailFilter> = thumbnails
}
