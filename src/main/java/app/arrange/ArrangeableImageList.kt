package app.arrange

import com.alvalin.instachap.model.ImageObject
import java.util.Collections

/**
 * The images of a product in the order the user arranges them (the adapters' data source): a
 * copy of the given list that drag-swap, move, remove and add change. Each image added gets the
 * next id, the adapters' stable id, which it keeps when moved.
 */
class ArrangeableImageList(images: List<ImageObject>) {
    private var lastId = 0L
    private val items = ArrayList(images.onEach { it.id = ++lastId })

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
        images.forEach { it.id = ++lastId }
        items.addAll(images)
    }

    fun copyItems(): ArrayList<ImageObject> = ArrayList(items)
}
