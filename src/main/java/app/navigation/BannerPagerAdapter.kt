/*
 * Creates one full-size, centre-cropped ImageView per Banner, loads its photo with Glide and adds
 * the view to the ViewPager's container. The view itself is the page key returned from
 * instantiateItem. isViewFromObject matches it by identity, and destroyItem removes it again.
 */
package app.navigation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.util.ViewUtils
import com.alvalin.instachap.model.Banner
import com.bumptech.glide.Glide

/** Home screen banners: one picture per page; a tap opens the banner's link. */
class BannerPagerAdapter(private val context: Context, private val banners: ArrayList<Banner>) : PagerAdapter() {

    override fun getCount(): Int = banners.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(banner.photo).into(image)
        // A banner with a null reference still gets a listener, but a tap on it does nothing.
        image.setOnClickListener { banner.reference?.let { ViewUtils.openUrl(context, it) } }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The cast holds because instantiateItem always returns the ImageView it added.
        container.removeView(item as View)
    }
}
