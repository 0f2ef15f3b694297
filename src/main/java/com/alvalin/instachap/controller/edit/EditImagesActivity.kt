/*
 * Runs the screen where the images chosen for a product are reviewed before checkout, working on
 * one list of ImageObject entries shown in a two-column staggered grid. Tapping an item can change
 * its copy count, delete it, open crop or editor screens, set a polaroid background or caption, or
 * attach audio. Attached audio is either recorded here or picked as a file and sent to an audio
 * editor, and is turned into a wave image that replaces the item's picture. Results from the other
 * screens come back through onActivityResult under request codes 1, 2, 3, 11 and 12. Some fields
 * are shared between steps: imageObject and pendingPosition are set before the audio picker opens
 * and read when it returns, and audioWaveLevels is filled while recording and used up when the
 * wave image is built.
 */
package com.alvalin.instachap.controller.edit

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.SoundWaveType
import com.alvalin.instachap.utils.AudioUtils
import com.alvalin.instachap.utils.RecorderVisualizerView

import java.io.File
import java.io.IOException
import java.io.Serializable

import base.BaseActivity
import adapter.ColorAdapter
import adapter.ColorSelectListener
import app.editor.adapter.ImageAdapter
import res.ColorRes as Colors
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import app.util.BooleanCallback

/**
 * Holds the working state for one editing session; finalImageObjects is the list that every
 * listener, dialog and result handler changes, and editAdapter has to be notified after each
 * change.
 */
class EditImagesActivity : BaseActivity() {
    /**
     * Number of newlines counted in the caption currently being typed. CaptionTextWatcher recounts
     * it from zero on each edit, and the caption dialog resets it when dismissed.
     */
    private var captionLineCount: Int = 0
    /**
     * Backs the "apply to all" switch in the polaroid background sheet. The choice stays for the
     * life of the activity, so the switch opens in its last state.
     */
    var applyToAll: Boolean = false
    /**
     * Caption colour as an int, set by the colour picker in the caption dialog and applied to the
     * polaroid text view when Done is tapped.
     */
    var captionColor: Int = 0
    /**
     * Last background colour or pattern picked in the polaroid sheet. The same value is also
     * written into the ImageObject entries.
     */
    lateinit var background: String
    var captionTypeface: Typeface? = null
    /**
     * Seconds elapsed in the current recording, computed as (60000 - millisUntilFinished) / 1000
     * on each tick. It keeps its value after recording stops, so the confirm button's 30-second
     * check reads it.
     */
    var recordingDuration: Long = 0
    private var recordingAllowed: Boolean = true
    /**
     * Parsed from the "images" JSON extra. It is returned as JSON on back, and its entries are
     * what gets sent on checkout.
     */
    lateinit var finalImageObjects: ArrayList<ImageObject>
    lateinit var editAdapter: ImageAdapter
    lateinit var product: Product
    private var recorder: MediaRecorder? = null
    /**
     * `recording` is true only after MediaRecorder.start() succeeded. `recordingStarted` marks
     * that the record button started a recording, so the next tap stops it.
     */
    private var recording = false
    private var recordingStarted = false
    /**
     * Samples the microphone every 40 ms while recording is true. Each maxAmplitude value goes
     * both to audioWaveLevels, which later builds the wave image, and to the on-screen visualizer.
     * A full 60-second take gives roughly 60000 / 40 = 1500 samples.
     */
    private var visualizerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (recording) {
                val amp = recorder!!.maxAmplitude
                audioWaveLevels.add(amp.toFloat())
                visualizer!!.addSample(amp.toFloat())
                visualizer!!.invalidate()
                // Posts itself again only while recording holds, so the loop ends on the first run
                // after recording becomes false. The stop path also removes any pending run.
                handler.postDelayed(this, 40)
            }
        }
    }

    /**
     * Amplitude samples of the latest recording, in order. They are cleared after
     * AudioProcessingThread has used them and when a recording still running is cancelled.
     */
    private val audioWaveLevels = ArrayList<Float>()
    private var visualizer: RecorderVisualizerView? = null
    /**
     * Runs visualizerRunnable on the thread that created the activity, so the visualizer view is
     * updated from the main thread.
     */
    private val handler = Handler()
    /**
     * Recomputed on each checkAndProceed pass and shown in the crop confirmation message.
     */
    private var notCroppedPhotosCount = 0
    /**
     * Item whose audio is being chosen. It is set in onAudioModeSelected and sent as JSON to
     * EditAudioActivity when the picker returns.
     */
    lateinit var imageObject: ImageObject
    /**
     * Built from the recordings folder plus the image file's name with ".ogg" appended. An image
     * named IMG_1.jpg gives recordingDir/IMG_1.jpg.ogg, so a new recording for the same image
     * overwrites the old file.
     */
    private var recordedFilePath: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var audioPath = ""
    /**
     * List position the audio picker was opened for. onActivityResult needs it because the picker
     * result does not carry the position.
     */
    private var pendingPosition: Int = 0
    /**
     * Wave style used both by the wave image built after recording and by the extra passed to
     * EditAudioActivity. It starts as CIRCLE.
     */
    var soundWaveType = SoundWaveType.CIRCLE
    /**
     * Last AudioProcessingThread started. onDestroy waits for it to finish.
     */
    private var recordingThread: Thread? = null

    /**
     * Keeps the caption dialog's counter up to date and limits how many newlines the caption may
     * have, writing the line count into the activity's captionLineCount.
     */
    private class CaptionTextWatcher(
        private val dialog: Dialog,
        private val activity: EditImagesActivity,
        private val maxLength: Int,
        private val product: Product
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Reads the length from the EditText instead of from s. The result is formatted with
            // caption_counter as current length and maxLength, for example 12 and 40.
            dialog.findViewById<TextView>(R.id.caption_length).text = activity.getString(
                R.string.caption_counter,
                dialog.findViewById<EditText>(R
                    .id.caption_text
                ).text.length,
                maxLength
            )
        }

        override fun afterTextChanged(s: Editable) {
            // The count is rebuilt from zero each time, because an edit can add or remove newlines
            // anywhere in the text.
            activity.captionLineCount = 0
            for ((i, c) in s.toString().withIndex()) {
                if (c == '\n') {
                    activity.captionLineCount++
                }
                // Once the newline count reaches product.captionLines, the text is rewritten with
                // that newline turned into a space and the cursor moved to the end. With
                // captionLines = 3, the third newline triggers it.
                if (c == '\n' && activity.captionLineCount >= product.captionLines) {
                    // setText fires this watcher again on the new text, which has one newline
                    // fewer. That nested pass recounts from zero and leaves the text alone unless
                    // the limit is still reached.
                    dialog.findViewById<EditText>(R.id.caption_text).setText(s.replaceRange(i, i + 1, " "))
                    dialog.findViewById<EditText>(R.id.caption_text).setSelection(
                        dialog.findViewById<EditText>(R
                            .id.caption_text
                        ).text.length
                    )
                    AppUtils.showToastMessage(activity.getString(R.string.line_limit_caption, product.captionLines))
                    // Stops scanning s, since the EditText now holds different text and any later
                    // index in s no longer matches it.
                    return
                }
            }
        }
    }

    /**
     * Shows elapsed seconds while a recording plays back, ticking once per second for the clip's
     * length in milliseconds. The play button stays disabled until it finishes.
     */
    private class PlaybackCountdownTimer(
        private val dialog: Dialog,
        duration: Long
    ) : CountDownTimer(duration, 1000) {
        /**
         * Elapsed-second label, starting at 0 and going up by one on each tick, so the shown
         * numbers run 0, 1, 2 and so on.
         */
        private var tick: Long = 0

        override fun onTick(l: Long) {
            dialog.findViewById<ImageView>(R.id.mediaPlayer).isEnabled = false
            dialog.findViewById<TextView>(R.id.recordingTextView).text = (tick++).toString()
        }

        override fun onFinish() {
            dialog.findViewById<ImageView>(R.id.mediaPlayer).isEnabled = true
            dialog.findViewById<TextView>(R.id.recordingTextView).text = "0"
        }
    }

    /**
     * Builds the wave image for one item off the main thread and stores it in place of the item's
     * picture.
     */
    private class AudioProcessingThread(
        private val item: ImageObject,
        private val activity: EditImagesActivity,
        private val position: Int
    ) : Thread() {
        override fun run() {
            var path = ""
            // Starts from the cropped image when there is one, so the wave image already includes
            // the crop.
            if (item.isCropped) {
                path = item.croppedImagePath!!
            } else {
                path = item.originalImagePath!!
            }
            // The returned path points to the generated image. It is drawn from audioWaveLevels
            // and soundWaveType as they are when this line runs.
            path = AppUtils.generateWaveImage(
                path,
                activity.audioWaveLevels,
                activity.soundWaveType,
                activity
            )
            activity.audioWaveLevels.clear()
            // The new picture already includes any crop, so the item is marked uncropped and the
            // new path becomes its original image.
            item.isCropped = false
            item.originalImagePath = path
            activity.finalImageObjects[position] = item
            // The adapter is notified through runOnUiThread because RecyclerView adapters must be
            // changed on the main thread.
            activity.runOnUiThread { activity.editAdapter.notifyItemChanged(position) }
        }
    }

    /** Update wave type display */
    private fun updateWaveTypeSelection(dialog: Dialog, isCircle: Boolean) {
        // Exactly one of the two wave-style icons is selected at a time.
        dialog.findViewById<ImageView>(R.id.circle).isSelected = isCircle
        dialog.findViewById<ImageView>(R.id.bars).isSelected = !isCircle
    }

    /** Handle audio mode click */
    private fun onAudioModeSelected(item: ImageObject, position: Int, dialog: Dialog, isFile: Boolean) {
        // Records the target item before any permission prompt, so the picker result in
        // onActivityResult can find it again.
        imageObject = item
        dialog.findViewById<TextView>(R.id.recordAudioText).isSelected = !isFile
        dialog.findViewById<TextView>(R.id.selectAudioFileText).isSelected = isFile
        // Only recording needs RECORD_AUDIO, so the file path asks only for storage access. When
        // permissions are missing the action does not run on this call, and the user has to choose
        // a mode again after granting.
        requestAudioPermissions(!isFile) {
            if (isFile) openAudioPicker(position)
            else showAudioRecordingDialog(item, position)
        }
        // The password dialog closes whether or not the next step started.
        dialog.dismiss()
    }

    /** Request needed permissions */
    private fun requestAudioPermissions(requiresRecord: Boolean, action: Runnable) {
        // Runtime permission checks only exist from API 23 (M). Below that the action runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val recordPermission =
                requiresRecord && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            val storageMissing =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

            if (recordPermission || storageMissing) {
                AppUtils.showToast(R.string.permission_required)
                // Waits 3000 ms after the toast before showing the system prompt, so the message
                // can be read first.
                Handler().postDelayed({
                    // listOfNotNull leaves out RECORD_AUDIO when it isn't needed, so file picking
                    // asks for storage alone.
                    ActivityCompat.requestPermissions(
                        this,
                        listOfNotNull(
                            if (requiresRecord) Manifest.permission.RECORD_AUDIO else null,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).toTypedArray(),
                        1
                    )
                }, 3000)
            } else {
                action.run()
            }
        } else {
            action.run()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_images)
        // Starts with no processing thread, so onDestroy has nothing to wait on until audio is
        // confirmed or processed.
        recordingThread = null
        readIntentExtras()
        setupViews()
    }

    override fun onDestroy() {
        // Blocks until a wave image still being built is finished, so the thread's changes to
        // finalImageObjects and its adapter notification happen before the activity is torn down.
        recordingThread?.let {
            if (it.isAlive) {
                try {
                    it.join()
                } catch (_: InterruptedException) {
                }
            }
        }
        recordingThread = null
        super.onDestroy()
    }

    /** Extract intent extras or finish */
    private fun readIntentExtras() {
        // With no extras the activity is finished. Otherwise both models are read from JSON
        // strings under the "product" and "images" keys.
        val extras = intent.extras ?: run {
            finish()
            return
        }
        product = Gson().fromJson(extras.getString("product"), Product::class.java)
        // Uses a TypeToken so Gson builds a list of ImageObject instead of raw maps.
        finalImageObjects = Gson().fromJson(
            extras.getString("images"),
            object : TypeToken<List<ImageObject>>() {}.type
        )
    }

    /** Initialize views and adapter */
    private fun setupViews() {
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
        AppUtils.buildCautionViews(findViewById(R.id.descriptionLayout), product, this)

        findViewById<Button>(R.id.next).setOnClickListener {
            // The total counts copies, not entries: two images with counts 3 and 1 give 4.
            val total = finalImageObjects.sumOf { it.count }
            if (!AppUtils.validateSelection(findViewById(R.id.editImagesRecyclerView), total, product)) return@setOnClickListener
            // A quality failure does not block checkout. checkCropsAndProceed is passed to the
            // warning dialog as its callback.
            if (!AppUtils.areAllImagesValid(this, finalImageObjects, product, false)) {
                AppUtils.showErrorDialog(this, R.string.image_quality_warning, { checkCropsAndProceed() })
            } else {
                checkCropsAndProceed()
            }
        }

        // Tutorial tooltip
        findViewById<ImageView>(R.id.tutorial).setOnClickListener {
            // Scrolls to the first item, then waits 200 ms so its view has been laid out before
            // findViewByPosition is called. If the view is still missing, no tutorial is shown.
            findViewById<RecyclerView>(R.id.editImagesRecyclerView).scrollToPosition(0)
            Handler().postDelayed({
                val layoutManager = findViewById<RecyclerView>(R.id.editImagesRecyclerView).layoutManager
                layoutManager?.findViewByPosition(0)?.let { firstView ->
                    AppUtils.showTutorial(
                        this,
                        listOf(
                            firstView.findViewById<ImageView>(R.id.crop_button),
                            firstView.findViewById<ImageView>(R.id.deleteImageView)
                        ),
                        listOf(R.string.tutorial_crop, R.string.tutorial_delete),
                        listOf(false, false)
                    )
                }
            }, 200)
        }

        editAdapter = ImageAdapter(finalImageObjects, product)

        // Crop click
        editAdapter.setOnCropClickListener(object : ImageAdapter.OnCropClickListener {
            override fun onCropClick(imageObject: ImageObject, position: Int) {
                // Request code 1. The position goes along with the image and comes back in the
                // result, so the crop is merged into the right entry.
                startActivityForResult(
                    Intent(this@EditImagesActivity, CropActivity::class.java)
                        .putExtra("image", Gson().toJson(imageObject))
                        .putExtra("product", Gson().toJson(product))
                        .putExtra("position", position),
                    1
                )
            }
        })

        // Edit click
        editAdapter.setOnEditClickListener(object : ImageAdapter.OnEditClickListener {
            override fun onEditClick(imageObject: ImageObject, position: Int) {
                // Request code 2. The editor's result replaces the whole entry at the returned
                // position.
                startActivityForResult(
                    Intent(this@EditImagesActivity, EditorActivity::class.java)
                        .putExtra("image", Gson().toJson(imageObject))
                        .putExtra("position", position),
                    2
                )
            }
        })

        editAdapter.setOnPlusClickListener(object : ImageAdapter.OnPlusClickListener {
            override fun onPlusClick(
                imageObject: ImageObject,
                deleteImageView: ImageView,
                minusImageView: ImageView,
                counterTextView: TextView
            ) {
                // The item is changed in place and the visible counter is updated directly, so the
                // adapter is not notified.
                imageObject.count++
                counterTextView.text = imageObject.count.toString()
                updateTotalCount()
                // Once there are two or more copies, the delete icon is swapped for the minus
                // icon, so a single tap can no longer remove the image.
                if (imageObject.count >= 2) {
                    deleteImageView.visibility = View.GONE
                    minusImageView.visibility = View.VISIBLE
                }
            }
        })

        editAdapter.setOnMinusClickListener(object : ImageAdapter.OnMinusClickListener {
            override fun onMinusClick(
                imageObject: ImageObject,
                deleteImageView: ImageView,
                minusImageView: ImageView,
                counterTextView: TextView
            ) {
                // The count never drops below 1. Going from 2 to 1 brings back the delete icon in
                // place of the minus icon.
                if (imageObject.count > 1) {
                    imageObject.count--
                    counterTextView.text = imageObject.count.toString()
                    updateTotalCount()
                }
                if (imageObject.count <= 1) {
                    deleteImageView.visibility = View.VISIBLE
                    minusImageView.visibility = View.GONE
                }
            }
        })

        // Actions & listeners
        editAdapter.setOnSoundClickListener(object : ImageAdapter.OnSoundClickListener {
            override fun onSoundClick(imageObject: ImageObject, position: Int) {
                showAudioChoiceDialog(imageObject, position)
            }
        })

        editAdapter.setOnPolaroidThemeClickListener(object : ImageAdapter.OnPolaroidThemeClickListener {
            override fun onPolaroidThemeClick(position: Int, rootView: View) {
                showPolaroidBackgroundSheet(
                    this@EditImagesActivity,
                    product,
                    findViewById(R.id.polaroidView),
                    position
                )
            }
        })

        editAdapter.setOnPolaroidTextClickListener(object : ImageAdapter.OnPolaroidTextClickListener {
            override fun onPolaroidTextClick(position: Int, polaroidTextTextView: TextView) {
                // Uses the product's caption length limit and passes the tapped text view, which
                // is updated when Done is tapped.
                showCaptionDialog(position, product.captionLength, product, polaroidTextTextView)
            }
        })

        editAdapter.setOnDeleteClickListener(object : ImageAdapter.OnDeleteClickListener {
            override fun onDeleteClick(position: Int) {
                AppUtils.showSwitchConfirmDialog(
                    this@EditImagesActivity,
                    R.string.delete_image_confirm,
                    true
                ) {
                    // The position was captured when delete was tapped. It is checked again
                    // because the list may have shrunk before the confirmation runs.
                    if (position < finalImageObjects.size) {
                        finalImageObjects.removeAt(position)
                        updateTotalCount()
                        editAdapter.notifyItemRemoved(position)
                        // A full refresh follows the removal notice, so items after the removed
                        // one are rebound with their new positions.
                        editAdapter.notifyDataSetChanged()
                    }
                }
            }
        })

        // Shows the starting total before the grid is attached.
        updateTotalCount()
        findViewById<RecyclerView>(R.id.editImagesRecyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.editImagesRecyclerView).adapter = editAdapter

    }

    /** Update the total photos count display */
    private fun updateTotalCount() {
        // Adds up each entry's count, for example counts 2, 1 and 1 give 4.
        val total = finalImageObjects.sumOf { it.count }
        findViewById<TextView>(R.id.total_photos).text = total.toString()
    }

    /**
     * Edits the caption of the item at position, starting from that item's current text, colour
     * and font. Colour and font picks are stored at once, but the caption text is stored only when
     * Done is tapped.
     */
    private fun showCaptionDialog(position: Int, maxLength: Int, product: Product, textView: TextView) {
        val dialog = Dialog(this).apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_caption)
            setCancelable(true)
            findViewById<EditText>(R.id.caption_text).requestFocus()
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            findViewById<ImageView>(R.id.clearText).setOnClickListener {
                findViewById<EditText>(R.id.caption_text).setText("")
            }

            // captionColor on the item is a colour string that Color.parseColor reads. The font is
            // loaded from assets as fonts/<captionFontName>.ttf.
            findViewById<EditText>(R.id.caption_text)
                .setTextColor(Color.parseColor(finalImageObjects[position].captionColor))

            findViewById<EditText>(R.id.caption_text).typeface =
                Typeface.createFromAsset(assets, "fonts/" + finalImageObjects[position].captionFontName + ".ttf")

            findViewById<EditText>(R.id.caption_text).setText(finalImageObjects[position].caption)
            // Puts the cursor at the end of the existing caption.
            findViewById<EditText>(R.id.caption_text).setSelection(findViewById<EditText>(R.id.caption_text).text.length)
            // The LengthFilter stops typing past maxLength, so the counter can never show more
            // than the limit.
            findViewById<EditText>(R.id.caption_text).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            findViewById<TextView>(R.id.caption_length).text =
                getString(R.string.caption_counter, findViewById<EditText>(R.id.caption_text).text.length, maxLength)

            // The watcher is added after the starting text is set, so loading the existing caption
            // does not trigger the newline check.
            findViewById<EditText>(R.id.caption_text)
                .addTextChangedListener(CaptionTextWatcher(this, this@EditImagesActivity, maxLength, product))

            findViewById<TextView>(R.id.doneText).setOnClickListener {
                // The caption is read from the dialog's views after dismiss(). The views still
                // exist, so the read text is the same.
                dismiss()
                finalImageObjects[position].caption =
                    findViewById<EditText>(R.id.caption_text).text.toString()
                finalImageObjects[position] = finalImageObjects[position]
                textView.text = findViewById<EditText>(R.id.caption_text).text.toString()
                // Applies captionColor and captionTypeface, the activity fields set by the pickers
                // below. The list update itself comes from notifyDataSetChanged.
                textView.setTextColor(captionColor)
                textView.typeface = captionTypeface
                editAdapter.notifyDataSetChanged()
            }

            findViewById<TextView>(R.id.cancelText).setOnClickListener { dismiss() }

            // The colour row is shown only when the product defines font colours. The chosen
            // colour is stored on the item and also kept as an int for the text view.
            if (product.fontColors != null) {
                findViewById<RecyclerView>(R.id.fontColorsRecycler).layoutManager =
                    LinearLayoutManager(this@EditImagesActivity, RecyclerView.HORIZONTAL, false)
                val adapter = ColorAdapter(product.fontColors, true)
                adapter.setSelectListener(object : ColorSelectListener {
                    override fun onItemSelected(item: String) {
                        finalImageObjects[position].captionColor = item
                        captionColor = Color.parseColor(item)
                        findViewById<EditText>(R.id.caption_text).setTextColor(captionColor)
                    }
                })
                findViewById<RecyclerView>(R.id.fontColorsRecycler).adapter = adapter
            }

            // The font row is shown only when the product defines font names. Each name becomes
            // the asset file fonts/<name>.ttf.
            if (product.fontNames != null) {
                findViewById<RecyclerView>(R.id.fontNamesRecycler).layoutManager =
                    LinearLayoutManager(this@EditImagesActivity, RecyclerView.HORIZONTAL, false)
                val adapter = ColorAdapter(product.fontNames, false)
                adapter.setSelectListener(object : ColorSelectListener {
                    override fun onItemSelected(item: String) {
                        captionTypeface = Typeface.createFromAsset(assets, "fonts/$item.ttf")
                        findViewById<EditText>(R.id.caption_text)?.typeface = captionTypeface
                        finalImageObjects[position].captionFontName = item
                    }
                })
                findViewById<RecyclerView>(R.id.fontNamesRecycler).adapter = adapter
            }

            // Resets the newline count on any dismiss, so the next caption dialog starts from
            // zero.
            setOnDismissListener { captionLineCount = 0 }
        }
        dialog.show()
    }


    /** Show sheet with background options for polaroid */
    private fun showPolaroidBackgroundSheet(
        context: Context,
        product: Product,
        layout: FrameLayout,
        position: Int
    ) {
        // Collapses the polaroidView bottom sheet if it is expanded before this separate sheet
        // dialog opens.
        val sheetBehavior = BottomSheetBehavior.from(layout)
        val dialog = BottomSheetDialog(context)
        dialog.setOnDismissListener { dialog.dismiss() }

        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val sheet = inflater.inflate(R.layout.sheet_polaroid_background, null)
        dialog.setContentView(sheet)

        // On API 21 and above the sheet's window gets a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        (sheet.parent as View).setBackgroundColor(AppUtils.getColor(Colors.sheetBackground))

        dialog.findViewById<ImageView>(R.id.cancel)!!.setOnClickListener { dialog.dismiss() }

        (dialog.findViewById<SwitchCompat>(R.id.applyToAll))!!.setChecked(applyToAll)
        (dialog.findViewById<SwitchCompat>(R.id.applyToAll))!!.setOnCheckedChangeListener { _, isChecked ->
            applyToAll = isChecked
            if (isChecked) {
                for (item in finalImageObjects) {
                    item.background = finalImageObjects[position].background
                }
            }
            editAdapter.notifyDataSetChanged()
        }

        dialog.findViewById<RecyclerView>(R.id.colorRecycler)!!
            .setLayoutManager(GridLayoutManager(context, 5, RecyclerView.VERTICAL, false))

        // Background colours from the product, shown in five columns. A pick updates one item or
        // all of them, depending on applyToAll.
        val adapter = ColorAdapter(product.bgColors, true)
        adapter.setSelectListener(object : ColorSelectListener {
            override fun onItemSelected(item: String) {
                background = item
                if (applyToAll) {
                    for (imageItem in finalImageObjects) {
                        imageItem.background = item
                    }
                } else {
                    finalImageObjects[position].background = item
                }

                // When applyToAll is on every row changed and all are refreshed. Otherwise only
                // the tapped position is refreshed.
                if (applyToAll) {
                    editAdapter.notifyDataSetChanged()
                } else {
                    editAdapter.notifyItemChanged(position)
                }
            }
        })
        dialog.findViewById<RecyclerView>(R.id.colorRecycler)!!.setAdapter(adapter)

        // Patterns use the same rules as colours: they go into the same background field, in three
        // columns, and only when the product defines them.
        if (product.patterns != null) {
            dialog.findViewById<RecyclerView>(R.id.patternsRecycler)!!
                .setLayoutManager(GridLayoutManager(context, 3, RecyclerView.VERTICAL, false))

            val patternAdapter = ColorAdapter(true, product.patterns)
            patternAdapter.setSelectListener(object : ColorSelectListener {
                override fun onItemSelected(item: String) {
                    background = item
                    if (applyToAll) {
                        for (imageItem in finalImageObjects) {
                            imageItem.background = item
                        }
                    } else {
                        finalImageObjects[position].background = item
                    }

                    if (applyToAll) {
                        editAdapter.notifyDataSetChanged()
                    } else {
                        editAdapter.notifyItemChanged(position)
                    }
                }
            })
            dialog.findViewById<RecyclerView>(R.id.patternsRecycler)!!.setAdapter(patternAdapter)
        }

        dialog.show()
    }

    /** Show dialog that asks for sound selection mode */
    private fun showAudioChoiceDialog(item: ImageObject, position: Int) {
        // First step of attaching audio. The user picks a wave style here, then goes on to the
        // password dialog.
        val dialog = Dialog(this).apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_audio_choice)
            // Not cancellable by tapping outside, so the dialog closes only through its own
            // buttons.
            setCancelable(false)

            findViewById<ImageView>(R.id.cancel)
                .setOnClickListener { dismiss() }

            // soundWaveType starts as circle and is changed by these two taps. Wave processing and
            // the audio picker result both read it.
            updateWaveTypeSelection(this, soundWaveType == SoundWaveType.CIRCLE)
            findViewById<ImageView>(R.id.circle).setOnClickListener {
                updateWaveTypeSelection(this, true)
                soundWaveType = SoundWaveType.CIRCLE
            }
            findViewById<ImageView>(R.id.bars).setOnClickListener {
                updateWaveTypeSelection(this, false)
                soundWaveType = SoundWaveType.BARS
            }

            findViewById<TextView>(R.id.setPasswordText)
                .setOnClickListener {
                    showAudioPasswordDialog(item, position)
                    dismiss()
                }
        }
        dialog.show()
    }

    /** Dialog to optionally set a password and choose between recording and picking a file */
    private fun showAudioPasswordDialog(item: ImageObject, position: Int) {
        val dialog = Dialog(this).apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_audio_password)
            setCancelable(false)

            // The password is stored only while the checkbox is ticked. The audio fields are left
            // as they are: a confirmed recording or the audio editor's result sets them.
            findViewById<ImageView>(R.id.cancel).setOnClickListener {
                if (findViewById<AppCompatCheckBox>(R.id.checkBox)
                        .isChecked
                ) {
                    item.audioPassword =
                        findViewById<EditText>(R.id.password).text.toString()
                }
                dismiss()
            }

            // Hides the typed text and turns off suggestions for the password field.
            findViewById<EditText>(R.id.password)
                .inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            findViewById<EditText>(R.id.password)
                .transformationMethod = PasswordTransformationMethod.getInstance()

            findViewById<TextView>(R.id.recordAudioText)
                .setOnClickListener { onAudioModeSelected(item, position, this, false) }

            findViewById<TextView>(R.id.selectAudioFileText)
                .setOnClickListener { onAudioModeSelected(item, position, this, true) }

            // The password field is shown only while the box is ticked. Unticking clears it, so no
            // old value is stored on cancel.
            findViewById<AppCompatCheckBox>(R.id.checkBox)
                .setOnCheckedChangeListener { _, isChecked ->
                    findViewById<EditText>(R.id.password)
                        .setVisibility(if (isChecked) View.VISIBLE else View.INVISIBLE)

                    if (isChecked) {
                        findViewById<EditText>(R.id.password).requestFocus()
                        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    } else {
                        findViewById<EditText>(R.id.password).setText("")
                    }
                }
        }
        dialog.show()
    }

    /** Show dialog containing audio recorder */
    private fun showAudioRecordingDialog(
        item: ImageObject,
        position: Int
    ) {
        Dialog(this).apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_record_audio)
            setCancelable(false)

            // Points the shared visualizer field at this dialog's view, so visualizerRunnable
            // draws into it.
            visualizer =
                findViewById<RecorderVisualizerView>(R.id.visualizer)

            // Counts 60 seconds in one-second ticks. When the full minute passes, onFinish stops
            // the recording on its own.
            val timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    // cancel() stops further ticks when this method is called directly by the
                    // buttons below rather than by the timer.
                    cancel()
                    if (recording && recorder != null) {
                        // MediaRecorder.stop() throws a RuntimeException when no valid data was
                        // recorded. That is caught here, so the release and state reset below
                        // still run.
                        try {
                            recorder?.stop()
                        } catch (e: RuntimeException) {
                            // ignore
                        }
                        recorder?.release()

                        // Clearing recording stops visualizerRunnable from posting again.
                        // recordingStarted is cleared so the next record tap starts a new take.
                        recording = false
                        recordingStarted = false
                        findViewById<ImageView>(R.id.mediaPlayer)
                            .visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.record)
                            .setImageResource(R.drawable.ic_record)
                        handler.removeCallbacks(visualizerRunnable)
                    }
                }

                override fun onTick(l: Long) {
                    // On the first tick l is close to 60000, which gives 0. At l = 29000 it gives
                    // 31, which already passes the 30-second minimum.
                    recordingDuration =
                        (60000 - l) / 1000
                    findViewById<TextView>(R.id.recordingTextView)
                        .text = recordingDuration.toString()
                }

            }
            findViewById<ImageView>(R.id.mediaPlayer).isEnabled = true
            show()
            // Each new dialog starts with a zero duration, so the minimum check cannot pass on a
            // previous take's time.
            recordingAllowed = true
            recordingDuration = 0
            findViewById<ImageView>(R.id.cancel).setOnClickListener {
                // Releases any playback player. A recording still running is stopped, and its
                // partial file and samples are thrown away.
                mediaPlayer?.release()
                mediaPlayer = null
                if (recording && recorder != null) {
                    timer.onFinish()
                    val file = File(recordedFilePath!!)
                    file.delete()
                    audioWaveLevels.clear()
                }

                dismiss()
            }

            findViewById<TextView>(R.id.confirm)
                .setOnClickListener {
                    // Takes less than 30 seconds are refused, whether still recording or stopped.
                    if (recordingDuration
                        < 30
                    ) {
                        AppUtils.showToastMessage(getString(R.string.recording_limit_description))
                    } else {
                        // A recording still running is stopped first, so the file is complete.
                        timer.onFinish()
                        // recordedFilePath is set only when a take was started. Name and size are
                        // read from the finished file.
                        audioPath = recordedFilePath!!
                        item.audioPath = audioPath
                        item.audioFileName = File(audioPath).name
                        item.audioFileSize = File(audioPath).length()
                        // Hands the item to AudioProcessingThread, which reads audioWaveLevels as
                        // they are when it runs.
                        startAudioProcessing(item, position)
                        dismiss()
                    }
                }

            findViewById<ImageView>(R.id.record)
                .setOnClickListener {
                    // While a take is running, stopping is allowed only after 30 seconds. A
                    // stopped take can be replaced by tapping record again.
                    if (recordingStarted) {
                        if (recordingDuration
                            < 30
                        ) {
                            AppUtils.showToastMessage(getString(R.string.recording_limit_description))
                        } else {
                            timer.onFinish()
                        }
                    } else {
                        // Prepares for a new take by clearing the visualizer, hiding playback and
                        // showing the stop icon before recording begins.
                        visualizer?.clearSamples()
                        findViewById<ImageView>(R.id.mediaPlayer).visibility =
                            View.INVISIBLE
                        findViewById<ImageView>(R.id.record)
                            .setImageResource(R.drawable.ic_stop)
                        timer.start()
                        // The recording target is named after the image file the take belongs to,
                        // the cropped one when the item is cropped.
                        if (AudioUtils.canRecord(this@EditImagesActivity)) {
                            val fileFrom: File = if (item.isCropped) {
                                File(item.croppedImagePath!!)
                            } else {
                                File(item.originalImagePath!!)
                            }
                            recordedFilePath = AudioUtils.recordingDir + "/" + fileFrom
                                .name + ".ogg"
                            // Configures the recorder for microphone input with the AMR-NB
                            // encoder. prepare() must come before start().
                            recorder = MediaRecorder()
                            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
                            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                            recorder!!.setOutputFile(recordedFilePath)
                            try {
                                recorder!!.prepare()
                                recorder!!.start()
                                // recording is set only after start() succeeds, so the visualizer
                                // loop and the stop paths never touch a recorder that did not
                                // start.
                                recording = true
                                handler.post(visualizerRunnable)
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                recording = false
                            } catch (e: IOException) {
                                e.printStackTrace()
                                recording = false
                            }
                        } else {
                            recording = false
                        }
                        // A recording that did not start leaves no countdown running, and the
                        // next tap on record tries again.
                        if (!recording) timer.cancel()
                        recordingStarted = recording
                    }
                }

            findViewById<ImageView>(R.id.mediaPlayer)
                .setOnClickListener {
                    findViewById<TextView>(R.id.recordingTextView)
                        .text = "0"
                    // Playback is blocked while a take is running. Each tap replaces the previous
                    // player, so clips never overlap.
                    if (!recording) {
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer()
                        val mp: MediaPlayer = mediaPlayer!!
                        mp.setDataSource(recordedFilePath)
                        mp.prepare()
                        mp.start()
                        // MediaPlayer duration is in milliseconds and sets how long the
                        // elapsed-seconds counter runs.
                        val playbackDuration: Long = mp.duration.toLong()

                        val counter = PlaybackCountdownTimer(this, playbackDuration)
                        counter.start()
                    }
                }
        }
    }


    /** Spawn thread to process wave image */
    private fun startAudioProcessing(item: ImageObject, position: Int) {
        // Keeps a reference to the thread so onDestroy can wait for it.
        recordingThread =
            AudioProcessingThread(item, this, position)
        recordingThread?.start()
    }

    /** Launches OS file picker for audio */
    private fun openAudioPicker(position: Int) {
        val intent = Intent()
        intent.type = "audio/*"
        // Stores the position now, because the picker result does not return it.
        pendingPosition = position
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Above API 19 (KITKAT) the picker uses ACTION_OPEN_DOCUMENT limited to local files, with
        // request code 11. Older versions use ACTION_GET_CONTENT with request code 12.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            startActivityForResult(intent, 11)
        } else {
            intent.type = "audio/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(intent, 12)
        }
    }

    /** Verify crops and ask user whether to pay for crop */
    private fun checkCropsAndProceed() {
        // Recomputes the crop flag on every entry, counts those that still need cropping, and asks
        // whether to pay for cropping. Checkout goes ahead whatever the answer.
        notCroppedPhotosCount = 0
        var mustCrop = false

        for (item in finalImageObjects) {
            if (item.mustCrop(product.width, product.height, item)) {
                item.isMustCrop = true
                // indexOf finds the item's current position, so only flagged rows are refreshed to
                // show their warning.
                editAdapter.notifyItemChanged(finalImageObjects.indexOf(item))
                mustCrop = true
                ++notCroppedPhotosCount
            } else {
                item.isMustCrop = false
            }
        }

        if (mustCrop) {
            val cropPrice = product.cropPrice
            val message = getString(R.string.no_edited_photos, notCroppedPhotosCount)
            AppUtils.showCropConfirmDialog(this, cropPrice, message, object : BooleanCallback {
                override fun onResult(paid: Boolean) {
                    // Declining clears every crop flag before checkout. Accepting keeps the flags
                    // set above.
                    if (!paid) {
                        for (item in finalImageObjects) {
                            item.isMustCrop = false
                        }
                    }
                    proceedToCheckout()
                }
            })
        } else {
            proceedToCheckout()
        }
    }

    private fun proceedToCheckout() {
        // Does nothing more when there is no network.
        if (AppUtils.isNetworkAvailableShowingError(this, true)) {
            // A stored user code means the user is signed in, so items go to the cart. Otherwise
            // the login screen gets the product and images as JSON so the flow can carry on after
            // login.
            if (AppPreferences.getUserCode().isNotEmpty()) {
                AppUtils.addToCart(
                    product.code,
                    "",
                    1,
                    finalImageObjects.size,
                    this,
                    finalImageObjects,
                    product
                )
            } else {
                startActivity(
                    Intent(this@EditImagesActivity, LoginActivity::class.java)
                        .putExtra("subID", 74)
                        .putExtra("product", Gson().toJson(product))
                        .putExtra("images", Gson().toJson(finalImageObjects))
                )
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Both picker results go on to EditAudioActivity (request code 3) with the file path, the
        // wave style, pendingPosition and the target item's JSON.
        if (resultCode == RESULT_OK && intent != null && (requestCode == 11 || requestCode == 12)) {
            var uri: Uri? = null
            if (requestCode == 11) {
                uri = intent.data
                // Keeps only the read and write grant bits the picker returned.
                // takePersistableUriPermission keeps access to that document after this activity
                // is gone.
                val flags = intent.flags and
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION)
                val resolver = contentResolver
                resolver.takePersistableUriPermission(uri!!, flags)
            }
            if (requestCode == 12) uri = intent.data
            startActivityForResult(
                Intent(this, EditAudioActivity::class.java)
                    .putExtra("data", AudioUtils.getPathFromUri(this, uri))
                    .putExtra(
                        "sound_wave_type",
                        soundWaveType as Serializable
                    )
                    .putExtra("position", pendingPosition)
                    .putExtra("image", Gson().toJson(imageObject)),
                3
            )
        }
        // A crop result updates the existing entry instead of replacing it, then checks again
        // whether it still needs cropping.
        if (requestCode == 1 && intent != null) {
            val position =
                intent.extras!!.getInt("position")
            val imageJson =
                intent.extras!!.getString("image")
            val item =
                finalImageObjects[position]
            val editedItem = Gson().fromJson(
                imageJson,
                ImageObject::class.java
            )
            item.updateImageObjectData(editedItem)
            item.isMustCrop =
                item.mustCrop(product.width, product.height, item)
            editAdapter.notifyItemChanged(position)
        }
        // An editor result replaces the whole entry at the returned position.
        if (requestCode == 2 && intent != null) {
            val position =
                intent.extras!!.getInt("position")
            val imageJson =
                intent.extras!!.getString("image")
            finalImageObjects[position] =
                Gson().fromJson(
                    imageJson,
                    ImageObject::class.java
                )
            editAdapter.notifyItemChanged(position)
        }
        // The audio editor returns both the audio file and a new image path, which become the
        // item's audio and its original picture.
        if (requestCode == 3 && intent != null) {
            audioPath = intent.extras?.getString("images_audio_path")!!
            val position =
                intent.extras!!.getInt("position")
            val item =
                finalImageObjects[position]
            item.originalImagePath =
                intent.extras?.getString("axot_path")!!
            // As after a recording: the wave image already contains the crop.
            item.isCropped = false
            item.audioPath = audioPath
            item.audioFileName = File(audioPath).name
            item.audioFileSize = File(audioPath).length()
            editAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Always returns RESULT_OK with the current list as JSON, so changes made here reach the
     * caller even when the user just goes back.
     */
    override fun onBackPressed() {
        val resultIntent =
            Intent().putExtra("images", Gson().toJson(finalImageObjects))
        setResult(RESULT_OK, resultIntent)
        super.onBackPressed()
    }
}
