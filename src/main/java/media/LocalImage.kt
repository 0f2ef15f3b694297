package media

/** An image picked from the device's gallery: its file path. */
class LocalImage(val path: String)
