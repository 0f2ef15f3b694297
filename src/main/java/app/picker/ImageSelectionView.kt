/*
 * Default GalleryFragment.Callbacks for an activity that hosts the image picker. Implementers
 * supply currentActivity and presenter. Loaded entries go to SelectImageActivity, refreshes go to
 * the presenter, and the picker is set up with three columns.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import app.util.AppUtils
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.selection.SelectImageActivity

interface ImageSelectionView : GalleryFragment.Callbacks {
    val currentActivity: Activity
    val presenter: GalleryFragment

    override fun setAlbumTitle(name: String) {
        var name = name
        // Only the exact title "All Photos" is replaced with the localized string; every other
        // album name is shown as given.
        if (name == "All Photos") name = currentActivity.getString(
            R.string.all_images
        )
        currentActivity.findViewById<TextView>(
            R.id.albumTitleTextView
        ).text = name
    }

    /**
     * Selection events are ignored here, and no entries start out selected.
     */
    override fun onEntryDeselected(entry: ImageEntry) {}
    override fun onEntrySelected(entry: ImageEntry) {}
    override val initialEntries: List<ImageEntry>
        get() = emptyList()

    /**
     * The `as` cast throws ClassCastException unless currentActivity is a SelectImageActivity. The
     * images are set before the count is updated.
     */
    override fun showEntries(entries: List<ImageEntry>) {
        (currentActivity as SelectImageActivity).setGalleryImages(entries)
        (currentActivity as SelectImageActivity).updateSelectionCount()
    }

    override fun onRefresh(viewHeight: Int) {
        // viewHeight is not used; the refresh goes to the presenter.
        presenter.refresh()
    }

    override fun buildConfig(): PickerConfig {
        return PickerConfig.Builder()
            .columns(3)
            .thumbnailSize(120)
            .selectionColor(
                AppUtils.getColorFromContext(
                    R.color.colorPrimary,
                    currentActivity
                )
            )
            .maxSelection(99999)
            .build()
    }
}
