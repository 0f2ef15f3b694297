package app.picker

/**
 * One gallery album (a MediaStore bucket, or the "All Photos" album of every picture): its name,
 * the picture shown as its cover and its pictures, newest first.
 */
class AlbumEntry(val id: Long, val name: String, val coverImage: ImageEntry, val imageList: List<ImageEntry>)
