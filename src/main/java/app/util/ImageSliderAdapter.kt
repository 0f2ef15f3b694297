/*
 * Shows images in a swipeable pager with indicator dots: the adapter creates a full-size,
 * centre-cropped ImageView per page and lets Glide load the item into it, and PagerChangeListener
 * redraws the dots through AppUtils.setupPagerIndicator with the page count and selected position.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import android.widget.LinearLayout
import com.bumptech.glide.Glide

/** A pager of images, one page per item (an image URL or path), loaded with Glide. */
class ImageSliderAdapter(private val context: Context, list: List<Any?>?) : PagerAdapter() {
    /**
     * A null list gives an empty pager.
     */
    private var items: List<Any?> = list ?: emptyList()

    fun setItems(list: List<Any?>) {
        items = list
        // Makes the pager read the new count.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    /**
     * instantiateItem returns the ImageView itself, so a page matches only its own view.
     */
    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(items[position]).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        // The page object is that ImageView, removed as a view.
        container.removeView(page as View)
    }
}

/** Moves the slider's indicator dots to the page shown. */
class PagerChangeListener(
    private val context: Context,
    private val indicatorLayout: LinearLayout,
    private val adapter: ImageSliderAdapter
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        AppUtils.setupPagerIndicator(context, indicatorLayout, adapter.count, position)
    }
}
