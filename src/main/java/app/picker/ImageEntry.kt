package app.picker

/**
 * One picture of the device gallery, as MediaStore lists it: its row id and its file path.
 */
class ImageEntry(val id: Long, val path: String) {

    override fun equals(other: Any?): Boolean = other is ImageEntry && other.id == id && other.path == path

    override fun hashCode(): Int = path.hashCode()
}
