package adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.alvalin.instachap.R
import com.alvalin.instachap.model.Pattern
import com.bumptech.glide.Glide

/**
 * The options of the caption dialog and the polaroid background sheet: colour swatches
 * (`isColor` true), font names shown in their own font (`isColor` false), or background patterns.
 * A tap reports the option's string to the [ColorSelectListener].
 */
class ColorAdapter private constructor(
    private val items: List<String>,
    private val isColor: Boolean,
    private val isPattern: Boolean
) : RecyclerView.Adapter<ColorAdapter.OptionHolder>() {

    private var selectListener: ColorSelectListener? = null

    constructor(items: List<String>, isColor: Boolean) : this(items, isColor, false)

    /** Patterns: each one shows and reports its background image. */
    constructor(isColor: Boolean, patterns: List<Pattern>) : this(patterns.map { it.background ?: "" }, isColor, true)

    fun setSelectListener(listener: ColorSelectListener) {
        selectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder =
        OptionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_color_option, parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val item = items[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.optionImageView)
        val text = holder.itemView.findViewById<TextView>(R.id.optionTextView)
        image.visibility = if (isPattern || isColor) View.VISIBLE else View.GONE
        text.visibility = if (isPattern || isColor) View.GONE else View.VISIBLE
        when {
            isPattern -> Glide.with(holder.itemView.context).load(item).into(image)
            isColor -> image.setImageDrawable(AppUtils.createCircleDrawable(item))
            else -> text.typeface = Typeface.createFromAsset(holder.itemView.context.assets, "fonts/$item.ttf")
        }
        holder.itemView.setOnClickListener { selectListener?.onItemSelected(item) }
    }

    override fun getItemCount(): Int = items.size

    class OptionHolder(view: View) : RecyclerView.ViewHolder(view)
}
