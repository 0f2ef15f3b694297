package app.picker

/**
 * How [GalleryFragment] shows the gallery: grid columns, thumbnail size in pixels, the colour that
 * marks a selected picture and the most pictures that can be selected.
 */
class PickerConfig private constructor(
    val columns: Int,
    val thumbnailSize: Int,
    val selectionColor: Int,
    val maxSelection: Int
) {

    /** Builds a [PickerConfig]; every setting not set keeps its default. */
    class Builder {
        private var columns = 3
        private var thumbnailSize = 120
        private var selectionColor = 0
        private var maxSelection = Int.MAX_VALUE

        /** Grid columns. */
        fun columns(columns: Int) = apply { this.columns = columns }

        /** Thumbnail size in pixels. */
        fun thumbnailSize(size: Int) = apply { thumbnailSize = size }

        /** Colour of the mark over a selected picture. */
        fun selectionColor(color: Int) = apply { selectionColor = color }

        /** The most pictures that can be selected at once. */
        fun maxSelection(max: Int) = apply { maxSelection = max }

        fun build() = PickerConfig(columns, thumbnailSize, selectionColor, maxSelection)
    }
}
