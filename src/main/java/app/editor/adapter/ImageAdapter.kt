/*
 * Binds a list of ImageObject items to editable photo rows in a RecyclerView, styling every row by
 * one shared Product. onCreateViewHolder inflates a row and sizes its canvas and photo through
 * AppUtils, then onBindViewHolder hands the item at that position to ImageViewHolder.bind, which
 * sets the count controls, loads the photo with Glide and, for Polaroid products, applies caption
 * and background. Clicks are not handled here: each button forwards to one of eight optional
 * listener fields, filled through the matching setters, and an unset listener makes its button do
 * nothing. The images list is only read, so changes to items reach the rows only through a rebind
 * or through the views handed to the listeners.
 */
package app.editor.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alvalin.instachap.R
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product

class ImageAdapter(
    private val images: List<ImageObject>,
    private val product: Product
) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    // Interface for handling click events
    interface OnCropClickListener {
        fun onCropClick(imageObject: ImageObject, position: Int)
    }

    interface OnPlusClickListener {
        /**
         * Receives the row's delete, minus and counter views so the handler can change them in
         * place without waiting for a rebind.
         */
        fun onPlusClick(imageObject: ImageObject, deleteButton: ImageView, minusButton: ImageView, countTextView: TextView)
    }

    interface OnMinusClickListener {
        fun onMinusClick(imageObject: ImageObject, deleteButton: ImageView, minusButton: ImageView, countTextView: TextView)
    }

    interface OnEditClickListener {
        fun onEditClick(imageObject: ImageObject, position: Int)
    }

    interface OnDeleteClickListener {
        /**
         * Gets only the position, so the handler must look the item up itself; the position is
         * read at click time and can be RecyclerView.NO_POSITION (-1) while the row is being
         * removed.
         */
        fun onDeleteClick(position: Int)
    }

    interface OnSoundClickListener {
        fun onSoundClick(imageObject: ImageObject, position: Int)
    }

    
    /**
     * Each listener is read only when its button is clicked, so a setter called after rows are
     * bound still takes effect; while a field is null the click is ignored.
     */
    private var cropClickListener: OnCropClickListener? = null
    private var plusClickListener: OnPlusClickListener? = null
    private var minusClickListener: OnMinusClickListener? = null
    private var editClickListener: OnEditClickListener? = null
    private var deleteClickListener: OnDeleteClickListener? = null
    private var soundClickListener: OnSoundClickListener? = null

    
    interface OnPolaroidTextClickListener {
        fun onPolaroidTextClick(position: Int, textView: TextView)
    }

    private var polaroidTextClickListener: OnPolaroidTextClickListener? = null

    interface OnPolaroidThemeClickListener {
        fun onPolaroidThemeClick(position: Int, layout: View)
    }

    private var polaroidThemeClickListener: OnPolaroidThemeClickListener? = null


    fun setOnSoundClickListener(listener: OnSoundClickListener) {
        this.soundClickListener = listener
    }


    fun setOnCropClickListener(listener: OnCropClickListener) {
        this.cropClickListener = listener
    }
    fun setOnPlusClickListener(listener: OnPlusClickListener) {
        this.plusClickListener = listener
    }
    fun setOnMinusClickListener(listener: OnMinusClickListener) {
        this.minusClickListener = listener
    }
    fun setOnEditClickListener(listener: OnEditClickListener) {
        this.editClickListener = listener
    }
    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        this.deleteClickListener = listener
    }

    fun setOnPolaroidTextClickListener(listener: OnPolaroidTextClickListener) {
        this.polaroidTextClickListener = listener
    }

    fun setOnPolaroidThemeClickListener(listener: OnPolaroidThemeClickListener) {
        this.polaroidThemeClickListener = listener
    }

    /**
     * Every row uses the same layout whatever viewType is; canvas and photo sizes come from the
     * product once per holder, not per bind, and bind's one-frame resize starts from those sizes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_image, parent, false)

        val photoFrame = view.findViewById<FrameLayout>(R.id.canvas)
        val imageView = view.findViewById<ImageView>(R.id.photo)
        AppUtils.setupCanvasAndPhoto(product, photoFrame, imageView)


        return ImageViewHolder(view)
    }


    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imageObject = images[position]
        holder.bind(imageObject)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Returning cropFrameRotated as the view type keeps rows with different values in separate
     * recycling pools, so a holder is only reused for an item with the same value, although
     * onCreateViewHolder builds them all alike.
     */
    override fun getItemViewType(position: Int): Int {
        return images[position].cropFrameRotated
    }

    /**
     * Inner so its click lambdas can read the adapter's listener fields and product.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The pattern load of the item bound last, cleared when the holder is bound again. */
        private var backgroundTarget: SimpleTarget<Bitmap>? = null

        fun bind(imageObject: ImageObject) {
            // Each visibility and text is set on every bind, in both directions, because a reused
            // holder may still show another item. With count 1 the delete icon shows and minus is
            // hidden; with count 3 delete is hidden and minus shows; a count of 0 behaves like 1.
            itemView.findViewById<ImageView>(R.id.crop_indicator).visibility = if (imageObject.isMustCrop) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.counterTextView).text = imageObject.count.toString()
            itemView.findViewById<ImageView>(R.id.deleteImageView).visibility = if (imageObject.count >= 2) View.GONE else View.VISIBLE
            itemView.findViewById<ImageView>(R.id.minusImageView).visibility = if (imageObject.count > 1) View.VISIBLE else View.GONE

            // Shows the cropped file once the item is cropped, else the original. Skipping both
            // memory and disk cache makes Glide read the file on every bind, so new content
            // written under the same path appears after a rebind.
            Glide.with(itemView.context)
                .load(if (imageObject.isCropped) imageObject.croppedImagePath else imageObject.originalImagePath)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(R.drawable.placeholder))
                .into(itemView.findViewById(R.id.photo))

            // For one-frame products the photo is centered in the canvas and shrunk to a fixed
            // fraction of the canvas size.
            if (product.isOneFrame) {
                val deletePhotoPolaroid = itemView.findViewById<ImageView>(R.id.delete_photo_polaroid)
                val imageView = itemView.findViewById<ImageView>(R.id.photo)
                val photoFrame = itemView.findViewById<FrameLayout>(R.id.canvas)

                deletePhotoPolaroid.visibility = View.VISIBLE

                // Edits the photo's existing layout params in place; the cast needs the photo's
                // parent in item_edit_image to be a RelativeLayout, else it throws
                // ClassCastException.
                val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

                // הגדרת גודל התמונה (האזור הפנימי, לפי יחס של ~71% מהקנבס)
                val internalImageWidth = photoFrame.layoutParams.width * 0.71428573f
                val internalImageHeight = photoFrame.layoutParams.height * 0.71428573f

                // Truncates toward zero: a 350 by 420 canvas gives a 250 by 300 photo. This gives
                // a pixel size only while the canvas's layout params hold one; a MATCH_PARENT
                // width of -1 would yield 0.
                layoutParams.width = internalImageWidth.toInt()
                layoutParams.height = internalImageHeight.toInt()

            }

            // These checks depend only on the shared product, so they give the same answer for
            // every row; the buttons are only ever switched to visible here.
            if (product.isInstax || product.isPolaroid) {
                // אם יש יותר מ-1 צבע, או שיש רשימה של תבניות (patterns) ==> הצג את הכפתור
                if (product.bgColors.count() > 1 || product.patterns.isNullOrEmpty().not()) {
                    itemView.findViewById<ImageView>(R.id.polaroid_theme_button).visibility = View.VISIBLE
                }

                // אם יש רשימת שמות גופנים, או רשימת צבעי גופן ==> הצג את הכפתור להוספת טקסט
                if (product.fontNames.isNullOrEmpty().not() || product.fontColors.isNullOrEmpty().not()) {
                    itemView.findViewById<TextView>(R.id.polaroid_caption_text).visibility = View.VISIBLE
                }
            }

            if (product.isPolaroid) {

                // A caption brings its text, asset font and color together.
                if (imageObject.caption != null) {
                    val captionView = itemView.findViewById<TextView>(R.id.polaroid_caption_text)
                    captionView.text = imageObject.caption
                    // טען את הגופן לפי שם מתוך תיקיית fonts ב-assets
                    val fontName = imageObject.captionFontName + ".ttf"
                    // Typeface.createFromAsset throws when no matching file exists under fonts/ in
                    // assets, so captionFontName must name a bundled font.
                    val typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/$fontName")
                    captionView.typeface = typeface

                    // Any string that is not #RRGGBB, #AARRGGBB or a color name Color knows makes
                    // parseColor throw IllegalArgumentException and stops the bind.
                    captionView.setTextColor(Color.parseColor(imageObject.captionColor)) // תומך גם בשם צבע כמו "red"

                } else {
                    // A reused holder may still show another item's caption: back to the layout's.
                    val captionView = itemView.findViewById<TextView>(R.id.polaroid_caption_text)
                    captionView.text = null
                    captionView.typeface = null
                    captionView.setTextColor(Color.BLACK)
                }
                // Cancels the pattern load started by this holder's previous bind, so a bitmap
                // arriving late for an earlier item cannot be tiled onto this row; Glide ignores a
                // null target.
                Glide.with(itemView.context).clear(backgroundTarget)
                if (imageObject.background != null) {

                    // A value beginning with # is taken as a color; anything else is passed to
                    // Glide as a pattern source to tile.
                    if (imageObject.background?.startsWith("#") == true) {

                        itemView.findViewById<RelativeLayout>(R.id.polaroidBackground)
                            .setBackgroundColor(Color.parseColor(imageObject.background))
                    } else {

                        // The target is kept so the next bind can cancel it. The bitmap is scaled
                        // down if needed to fit inside 500 by 500 pixels, keeping its aspect
                        // ratio, before being repeated across the layout.
                        backgroundTarget = Glide.with(itemView.context)
                            .asBitmap() // Load as Bitmap first
                            .load(imageObject.background)
                            .apply(RequestOptions().centerInside().skipMemoryCache(true)
                                .placeholder(R.drawable.placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(object : SimpleTarget<Bitmap>(500, 500) {
                                // Runs on the main thread once the bitmap is ready, and not at all
                                // if the load was cleared first.
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    val layout = itemView.findViewById<RelativeLayout>(R.id.polaroidBackground)

                                    // Wrap the bitmap in a BitmapDrawable so it can be set as a background
                                    val bitmapDrawable = BitmapDrawable(resource)

                                    // Set the tile mode to repeat for both X and Y axes
                                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

                                    // Set the RelativeLayout background to the BitmapDrawable
                                    layout.background = bitmapDrawable
                                }
                            })

                    }

                } else {
                    // Without a background, both a color and a tiled pattern left by a previous
                    // item are removed.
                    itemView.findViewById<RelativeLayout>(R.id.polaroidBackground).background = null
                }
            }

            AppUtils.setImageVisibility(itemView.context, itemView.findViewById(R.id.tipsImageView), product, imageObject)


            // Listeners are set again on every bind, replacing the previous ones, so each lambda
            // holds this bind's imageObject; positions are instead read through adapterPosition at
            // click time, which follows later moves.
            itemView.findViewById<TextView>(R.id.polaroid_caption_text).setOnClickListener {
                // Passes the caption view itself so the handler can change its text or style
                // directly.
                polaroidTextClickListener?.onPolaroidTextClick(
                    adapterPosition,
                    itemView.findViewById(R.id.polaroid_caption_text)
                )
            }

            itemView.findViewById<ImageView>(R.id.plus_button).setOnClickListener {
                plusClickListener?.onPlusClick(imageObject, itemView.findViewById(R.id.deleteImageView), itemView.findViewById(R.id.minusImageView), itemView.findViewById(R.id.counterTextView))
            }

            itemView.findViewById<ImageView>(R.id.minusImageView).setOnClickListener {
                minusClickListener?.onMinusClick(imageObject, itemView.findViewById(R.id.deleteImageView), itemView.findViewById(R.id.minusImageView), itemView.findViewById(R.id.counterTextView))
            }

            // Tapping the photo and tapping the crop button both open cropping.
            listOf(itemView.findViewById<ImageView>(R.id.photo), itemView.findViewById<ImageView>(R.id.crop_button)).forEach {
                it.setOnClickListener { cropClickListener?.onCropClick(imageObject, adapterPosition) }
            }

            itemView.findViewById<ImageView>(R.id.edit_button).setOnClickListener {
                editClickListener?.onEditClick(imageObject, adapterPosition)
            }

            // Hands over the background layout so the handler can recolor or re-pattern it
            // directly.
            itemView.findViewById<ImageView>(R.id.polaroid_theme_button).setOnClickListener {
                polaroidThemeClickListener?.onPolaroidThemeClick(
                    adapterPosition,
                    itemView.findViewById<RelativeLayout>(R.id.polaroidBackground)
                )
            }


            itemView.findViewById<ImageView>(R.id.deleteImageView).setOnClickListener {
                deleteClickListener?.onDeleteClick(adapterPosition)
            }

            // The crop tips button reports to the sound listener, not the crop one.
            itemView.findViewById<ImageView>(R.id.crop_tips_button).setOnClickListener {
                soundClickListener?.onSoundClick(imageObject, adapterPosition)
            }
        }
    }
}
