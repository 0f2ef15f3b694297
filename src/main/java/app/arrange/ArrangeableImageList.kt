package app.arrange

import com.alvalin.instachap.model.ImageObject
import java.util.Collections

/**
 * The images of a product in the order the user arranges them (the adapters' data source): a
 * copy of the given list that drag-swap, move, remove and add change.
 */
class ArrangeableImageList(images: List<ImageObject>) {
    private val items = ArrayList(images)

    fun size(): Int = items.size

    fun getItem(index: Int): ImageObject = items[index]

    fun swapItems(fromPosition: Int, toPosition: Int) {
        Collections.swap(items, fromPosition, toPosition)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        items.add(toPosition, items.removeAt(fromPosition))
    }

    fun removeItem(index: Int) {
        items.removeAt(index)
    }

    fun addImageObjects(images: List<ImageObject>) {
        items.addAll(images)
    }

    fun copyItems(): ArrayList<ImageObject> = ArrayList(items)
}
