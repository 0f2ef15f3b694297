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

    /**
     * The setter names are the ones ImageSelectionView.buildConfig calls (the first commit's
     * picker library could not be identified). l, n, m, q, r and o take the values given there
     * and have no effect in this picker.
     */
    class Builder {
        private var columns = 3
        private var thumbnailSize = 120
        private var selectionColor = 0
        private var maxSelection = Int.MAX_VALUE

        fun l(value: Boolean) = this
        fun n(value: Boolean) = this
        fun m(value: Boolean) = this

        /** Grid columns. */
        fun u(columns: Int) = apply { this.columns = columns }

        /** Thumbnail size in pixels. */
        fun t(size: Int) = apply { thumbnailSize = size }

        /** Colour of the mark over a selected picture. */
        fun p(color: Int) = apply { selectionColor = color }

        fun q(value: Int) = this
        fun r(value: Int) = this

        /** The most pictures that can be selected at once. */
        fun s(max: Int) = apply { maxSelection = max }

        fun o(value: Any?) = this

        /** Builds the config. */
        fun k() = PickerConfig(columns, thumbnailSize, selectionColor, maxSelection)
    }
}
