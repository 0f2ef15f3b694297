/*
 * Lets the user either crop a product image freely or pad it onto a white canvas that matches the
 * product's ratio, then save the result. onCreate calls loadFromIntent, which reads the product
 * and image JSON extras. It then downloads the image if its path is a URL, or uses a local path,
 * before setupViews wires the buttons. In crop mode CropImageView produces the bitmap. In preview
 * mode updatePreview rotates orgPhoto and passes it through cropToProduct. SaveImageTask writes
 * the chosen bitmap to the cache, copies it into the pictures folder, stores the crop geometry and
 * rotation on imageObject and returns it as the activity result with the caller's position. The
 * rotation and preview fields are shared by every button handler and must stay in step with the
 * crop view's own rotation.
 */
package com.alvalin.instachap.controller.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.canhub.cropper.CropImageView
import com.google.gson.Gson
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product

import app.util.AppUtils
import app.util.ImageDownloadTask

import res.AppDrawables
import res.AppStrings
import res.LayoutIds
import res.ViewIds

import base.BaseActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

class CropActivity : BaseActivity() {
    /**
     * File in the app's pictures folder that the last save copied the cropped image into; it stays
     * null until SaveImageTask finishes.
     */
    var croppedFile: File? = null
    /**
     * Rotation in degrees chosen by the user, always one of 0, 90, 180 or 270. In crop mode it
     * mirrors the crop view's rotatedDegrees, and in preview mode it drives updatePreview.
     */
    private var rotation = 0
    private lateinit var imagePath: String
    /**
     * Bitmap decoded at roughly the preview view's size. Rotating and padding it builds the
     * preview, and its size is the size requested for the cropped image.
     */
    private lateinit var orgPhoto: Bitmap
    /**
     * Padded preview bitmap that is saved as-is when the user saves in preview mode.
     */
    private lateinit var matchedPhoto: Bitmap
    private lateinit var product: Product
    private var imageObject: ImageObject? = null

    /**
     * True while the padded preview is showing instead of the crop view.
     */
    private var preview: Boolean = false
    /**
     * When true the crop box is free-form with a 50x50 minimum. When false it is held to the
     * product's width-to-height ratio.
     */
    private var ratioLocked: Boolean = false

    companion object CropHelper {
        /**
         * Shrinks the image to fit inside product.width x product.height, keeping its shape, then
         * pads it with white to the target ratio. Both the canvas and the image are divided by
         * sampleSize. With sampleSize 1 the image is drawn at its own size, centered on the longer
         * axis of the padding.
         */
        fun cropToProduct(
            activity: Activity,
            sourceImage: Bitmap,
            aspectRatio: Float,
            isPortrait: Boolean,
            sampleSize: Int, product: Product
        ): Bitmap {
            var bitmap = sourceImage
            val width = sourceImage.width
            val height = sourceImage.height
            var bitmapWidth = width
            var bitmapHeight = height

            if (height > product.height || width > product.width) {
                if (width > product.width) {
                    bitmapWidth = product.width
                    // The width is capped first, then the height if it is still too large. The
                    // math is integer, so the result truncates. Example: 3000x2000 against a
                    // product width of 1500 gives 2000 * 1500 / 3000 = 1000.
                    bitmapHeight = (height * bitmapWidth).toFloat().roundToInt() / width
                }
                // Height is checked after the width cap, using the original dimensions so the
                // shape is kept. Continuing the example, 1500x1000 against a product height of 800
                // gives a width of 3000 * 800 / 2000 = 1200.
                if (bitmapHeight > product.height) {
                    bitmapHeight = product.height
                    bitmapWidth = (width * bitmapHeight).toFloat().roundToInt() / height
                }
                val scaledBitmap =
                    scaleBitmap(activity, bitmap, bitmapWidth, bitmapHeight)
                // scaleBitmap returns null after an out-of-memory error, and it has then already
                // finished the activity. The unscaled bitmap is used in that case.
                if (scaledBitmap != null) {
                    bitmap = scaledBitmap
                }
            }

            val imageWidth = bitmap.width
            val imageHeight = bitmap.height

            val rect = computeCropBounds(imageWidth, imageHeight, sampleSize, aspectRatio, isPortrait)

            val canvasWidth = rect[0]
            val canvasHeight = rect[1]
            val offsetX = rect[2]
            val offsetY = rect[3]

            // RGB_565 has no alpha, so the white fill shows as solid bars around the image.
            val newBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(newBitmap)
            canvas.drawColor(Color.WHITE)

            val paint = Paint()
            paint.isFilterBitmap = true

            // The image keeps its own size inside the larger canvas, so only the padding changes
            // the ratio and nothing is cut off.
            canvas.drawBitmap(
                bitmap,
                null,
                Rect(
                    offsetX,
                    offsetY,
                    offsetX + (imageWidth / sampleSize).toFloat().roundToInt(),
                    offsetY + (imageHeight / sampleSize).toFloat().roundToInt()
                ),
                paint
            )

            return newBitmap

        }

        /**
         * Writes the bitmap as a quality-100 JPEG with a random UUID name in the external cache
         * folder. Exceptions are only printed, so the path is returned whether or not the write
         * succeeded.
         */
        fun saveBitmapToCache(context: Context, bitmap: Bitmap): String {
            val filePath = "${context.externalCacheDir}${File.separator}${UUID.randomUUID()}.jpg"
            try {
                val stream: OutputStream = FileOutputStream(filePath)

                // Compress bitmap
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

                // Close the stream
                stream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Return the saved file path
            return filePath
        }

        /**
         * Returns canvas width, canvas height, x offset and y offset, in that order, each divided
         * by sampleSize. The ratio is width over height when isPortrait is true and is inverted
         * otherwise. Example: an 800x800 image with aspectRatio 0.5, isPortrait false and
         * sampleSize 1 gives ratio 2. Since 1 < 2, the width becomes 1600 and the result is [1600,
         * 800, 400, 0].
         */
        fun computeCropBounds(
            imageWidth: Int,
            imageHeight: Int,
            sampleSize: Int,
            aspectRatio: Float,
            isPortrait: Boolean
        ): IntArray {
            var paddedWidth = imageWidth
            var paddedHeight = imageHeight
            var ratio = aspectRatio
            var offsetY: Int
            var offsetX: Int
            if (!isPortrait) {
                ratio = 1 / ratio
            }
            // Enlarge the short side so the canvas matches the ratio and center the image on it
            if (paddedWidth / paddedHeight.toFloat() >= ratio) {
                // The image is already at least as wide as the ratio, so the height is raised and
                // the image is centered vertically. A 1000x500 image at ratio 2 needs no padding:
                // the height stays 500 and offsetY is 0.
                paddedHeight = (paddedWidth / ratio).roundToInt()
                offsetX = 0
                offsetY = (paddedHeight - imageHeight) / 2
            } else {
                paddedWidth = (paddedHeight * ratio).roundToInt()
                offsetY = 0
                offsetX = (paddedWidth - imageWidth) / 2
            }
            // Each value is divided with integer division before rounding, so fractions truncate.
            // A sampleSize of zero would throw here.
            return intArrayOf(
                (paddedWidth / sampleSize).toFloat().roundToInt(),
                (paddedHeight / sampleSize).toFloat().roundToInt(),
                (offsetX / sampleSize).toFloat().roundToInt(),
                (offsetY / sampleSize).toFloat().roundToInt()
            )
        }

        /**
         * Builds a non-uniform scale matrix from the target and current sizes, so scaling 3000
         * down to 1500 gives a factor of 0.5. Filtering is on. On out-of-memory it shows a toast,
         * finishes the activity and returns null.
         */
        private fun scaleBitmap(
            activity: Activity,
            bitmap: Bitmap,
            newWidth: Int,
            newHeight: Int
        ): Bitmap? {
            val scaleWidth = newWidth.div(bitmap.width.toFloat())
            val scaleHeight = newHeight.div(bitmap.height.toFloat())
            val matrix = Matrix()
            matrix.setScale(scaleWidth, scaleHeight, 0f, 0f)

            try {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } catch (e: OutOfMemoryError) {
                AppUtils.showToast(AppStrings.outOfMemory)
                activity.finish()
            }
            return null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityCrop)
        loadFromIntent()
    }

    /**
     * Does nothing when the "product" extra is absent. Otherwise it chooses the image source. If
     * photoIdInServer is "0" the original path is used. If not, ignoredChanges is used: it is
     * downloaded first when it starts with "http", or used as a local path. A null imageObject or
     * path makes the !! throw, and the catch then finishes the activity.
     */
    private fun loadFromIntent() {
        try {
            if (intent.hasExtra("product")) {
                val productJson = intent.getStringExtra("product")
                product = Gson().fromJson(productJson, Product::class.java)


                val extraImage = intent.getStringExtra("image")
                imageObject =
                    Gson().fromJson(extraImage, ImageObject::class.java)

                if (imageObject?.photoIdInServer != "0") {
                    if (imageObject?.ignoredChanges?.startsWith("http") == true) {
                        downloadImage(imageObject?.ignoredChanges ?: "")
                    } else {
                        imagePath = imageObject?.ignoredChanges!!
                        setupViews()
                    }
                } else {
                    imagePath = imageObject?.originalImagePath!!
                    setupViews()
                }


            }
        } catch (ex: Exception) {
            finish()
        }
    }

    /**
     * Spins the rotate button around its own center from lastRotation by degrees over 100 ms.
     * fillAfter keeps the final angle so the next turn starts where this one stopped.
     */
    private fun animateRotation(view: ImageView, lastRotation: Float, degrees: Float) {
        val rotationRateAnimation: Animation =
            RotateAnimation(
                lastRotation,
                lastRotation + degrees,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        rotationRateAnimation.interpolator = AccelerateDecelerateInterpolator()
        rotationRateAnimation.duration = 100
        rotationRateAnimation.fillAfter = true
        view.startAnimation(rotationRateAnimation)
    }

    /**
     * Downloads one URL through ImageDownloadTask on the thread pool, with a progress dialog shown
     * meanwhile. Results land in downloadFilesMap keyed by list index, so the single file is at
     * key 0.
     */
    private fun downloadImage(imageUrl: String) {
        val downloadFilesMap = HashMap<Int, String>()
        val progressDialog =
            AppUtils.showProgressDialog(this, AppStrings.downloadingImage)
        ImageDownloadTask(
            arrayListOf(imageUrl),
            downloadFilesMap,
            this,
            true,
            object : ImageDownloadTask.OnFinishListener {
                override fun onFinished(isFailed: Boolean) {
                    // Dismissal is posted to the UI thread because the listener may be called from
                    // the download thread.
                    runOnUiThread { dismissDialog(progressDialog) }
                    if (!isFailed) {
                        // A missing map entry leaves an empty path rather than null.
                        imagePath = if (downloadFilesMap[0] != null) {
                            downloadFilesMap[0] ?: ""
                        } else {
                            ""
                        }
                        // Storing the local path back into ignoredChanges lets a later reset
                        // reload the file without downloading it again.
                        this@CropActivity.imageObject?.ignoredChanges = imagePath
                        setupViews()
                    } else {
                        AppUtils.showToast(
                            AppStrings.downloadFailed
                        )
                        finish()
                    }
                }

                private fun dismissDialog(progressDialog: Dialog?) {
                    if (progressDialog != null) {
                        progressDialog.dismiss()
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Must run only after imagePath and product are set. It loads the image first, then attaches
     * every button handler.
     */
    private fun setupViews() {

        loadImage()

        // Reset asks for confirmation, then saveAndFinish reloads the image from ignoredChanges
        // and returns it with the crop properties cleared.
        findViewById<TextView>(ViewIds.resetTextView).setOnClickListener {
            AppUtils.showMessageDialog(
                this@CropActivity,
                AppStrings.resetChangesQuestion
            ) {
                saveAndFinish()
            }
        }


        // A zero product dimension is replaced by 1 so setAspectRatio always gets positive values.
        // For example, width 0 and height 600 becomes a 1:600 ratio.
        val ratioWidth = if (product.width == 0) {
            1
        } else {
            product.width
        }

        val ratioHeight = if (product.height == 0) {
            1
        } else {
            product.height
        }

        findViewById<CropImageView>(ViewIds.cropImageView).setAspectRatio(ratioWidth, ratioHeight)


        findViewById<ImageView>(ViewIds.ratioLockImageView).setOnClickListener {

            // The current box is read before the ratio is cleared so that it can be put back
            // unchanged in free-form mode.
            val cropRect = findViewById<CropImageView>(ViewIds.cropImageView).cropRect

            ratioLocked = !ratioLocked

            findViewById<ImageView>(ViewIds.ratioLockImageView).setImageResource(if (ratioLocked) AppDrawables.ratioLockedIcon else AppDrawables.ratioUnlockedIcon)

            if (ratioLocked) {
                findViewById<CropImageView>(ViewIds.cropImageView).clearAspectRatio()
                findViewById<CropImageView>(ViewIds.cropImageView).setMinCropResultSize(50, 50)
                findViewById<CropImageView>(ViewIds.cropImageView).cropRect = cropRect
            } else {
                findViewById<CropImageView>(ViewIds.cropImageView).setAspectRatio(ratioWidth, ratioHeight)
            }
        }

        findViewById<ImageView>(ViewIds.saveImageView).setOnClickListener {
            // In preview mode the padded matchedPhoto is saved. Otherwise the crop view is asked
            // for its cropped image at orgPhoto's size. If that returns null, nothing is saved.
            if (preview) {
                SaveImageTask(matchedPhoto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                val bitmap =
                    findViewById<CropImageView>(ViewIds.cropImageView).getCroppedImage(
                        orgPhoto.width,
                        orgPhoto.height
                    )
                bitmap
                    ?.let { croppedBitmap -> SaveImageTask(croppedBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
            }
        }

        findViewById<ImageView>(ViewIds.previewToggleImageView).setOnClickListener {
            val imageView = it as ImageView
            // Leaving preview rotates the crop view by the difference, so its rotatedDegrees ends
            // equal to the rotation chosen in preview. Entering preview copies the crop view's
            // rotation in first, so the preview matches it.
            if (findViewById<ImageView>(ViewIds.previewImageView).visibility == View.VISIBLE) {
                preview = false
                findViewById<ImageView>(ViewIds.previewImageView).visibility = View.GONE
                findViewById<CropImageView>(ViewIds.cropImageView).rotateImage(rotation - findViewById<CropImageView>(ViewIds.cropImageView).rotatedDegrees)
                imageView.setImageResource(AppDrawables.previewOffIcon)
            } else {
                preview = true
                imageView.setImageResource(AppDrawables.previewOnIcon)
                findViewById<ImageView>(ViewIds.previewImageView).visibility = View.VISIBLE
                rotation = findViewById<CropImageView>(ViewIds.cropImageView).rotatedDegrees
                updatePreview()
            }
        }


        findViewById<ImageView>(ViewIds.rotateImageView).setOnClickListener {
            val imageView = findViewById<ImageView>(ViewIds.rotateImageView)
            animateRotation(imageView, rotation.toFloat(), 90f)
            // Rotation cycles through 0, 90, 180, 270 and back to 0. In crop mode the crop view is
            // turned by the difference from its current angle. For example, 90 to 180 turns it by
            // 90, and 270 to 0 turns it by -270.
            rotation = if (rotation + 90 == 360) {
                0
            } else {
                rotation + 90
            }
            if (preview) {
                updatePreview()
            } else {
                findViewById<CropImageView>(ViewIds.cropImageView).rotateImage(rotation - findViewById<CropImageView>(ViewIds.cropImageView).rotatedDegrees)
            }
        }

        // The three lists are parallel: each view is highlighted with the message at the same
        // index, and none of them advances the tutorial when tapped.
        findViewById<ImageView>(ViewIds.helpImageView).setOnClickListener {
            val images: MutableList<View> = ArrayList()
            val messages: MutableList<Int> = ArrayList()
            val goNextIfClicked: MutableList<Boolean> = ArrayList()
            images.addAll(
                listOf(
                    findViewById<ImageView>(ViewIds.previewToggleImageView),
                    findViewById<ImageView>(ViewIds.rotateImageView),
                    findViewById<ImageView>(ViewIds.saveImageView),
                    findViewById<View>(ViewIds.cropToolsView)
                )
            )
            messages.addAll(
                listOf(
                    AppStrings.previewTutorial,
                    AppStrings.rotateTutorial,
                    AppStrings.saveTutorial,
                    AppStrings.cropToolsTutorial
                )
            )
            goNextIfClicked.addAll(
                listOf(
                    false,
                    false,
                    false,
                    false
                )
            )
            AppUtils.showTutorial(this@CropActivity, images, messages, goNextIfClicked)
        }
    }

    /**
     * decodeSampledBitmap needs the preview view's size. While that view has zero width, it is
     * made visible, hidden again after 100 ms and loading is retried until layout gives it a
     * width. The crop view loads the full file from its URI on its own, with the product's minimum
     * crop size.
     */
    private fun loadImage() {
        if (findViewById<ImageView>(ViewIds.previewImageView).width == 0) {
            findViewById<ImageView>(ViewIds.previewImageView).visibility = View.VISIBLE
            Handler().postDelayed({
                findViewById<ImageView>(ViewIds.previewImageView).visibility = View.GONE
                loadImage()
            }, 100)
            return
        }
        val bitmap = AppUtils.decodeSampledBitmap(
            imagePath,
            findViewById<ImageView>(ViewIds.previewImageView).width,
            findViewById<ImageView>(ViewIds.previewImageView).height
        )
        if (bitmap != null) {
            orgPhoto = bitmap
        }
        // This checks whether any decode has ever succeeded, because a failed decode leaves
        // orgPhoto unset.
        if (!::orgPhoto.isInitialized) {
            finish()
        }
        findViewById<CropImageView>(ViewIds.cropImageView).setImageUriAsync(Uri.fromFile(File(imagePath)))
        findViewById<CropImageView>(ViewIds.cropImageView).setMinCropResultSize(product.minWidth, product.minHeight)
    }

    /**
     * Reloads the image stored in ignoredChanges and rebuilds the preview. It then returns
     * imageObject with zero offsets, zero size and the crop flag off, with isEdited false and
     * isMustCrop recomputed. The result code is 1 with the image JSON and the caller's position.
     */
    private fun saveAndFinish() {
        val bitmap = AppUtils.decodeSampledBitmap(
            imageObject?.ignoredChanges ?: "",
            findViewById<ImageView>(ViewIds.previewImageView).width,
            findViewById<ImageView>(ViewIds.previewImageView).height
        )
        if (bitmap != null) {
            orgPhoto = bitmap
        }
        if (!::orgPhoto.isInitialized) {
            finish()
        }
        updatePreview()
        imageObject?.setNewCropProperties(
            imageObject?.ignoredChanges, imageObject?.ignoredChanges
                ?: "", preview, 0, 0.0f, 0.0f, false, 0, 0, 0
        )
        imageObject?.isEdited = false
        imageObject?.isMustCrop = ImageObject().mustCrop(product.width, product.height, imageObject)
        setResult(
            1,
            Intent().putExtra("image", Gson().toJson(imageObject)).putExtra(
                "position",
                this.intent.extras?.getInt("position")
            )
        )
        finish()
    }

    /**
     * Rotates orgPhoto by rotation and pads it with cropToProduct at sampleSize 1 with isPortrait
     * false, so product.cropRatio is inverted before use. It retries every 200 ms until the
     * preview view has a width.
     */
    private fun updatePreview() {
        if (findViewById<ImageView>(ViewIds.previewImageView).width == 0) {
            Handler().postDelayed({ updatePreview() }, 200)
            return
        }
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        val photoImage = Bitmap.createBitmap(orgPhoto, 0, 0, orgPhoto.width, orgPhoto.height, matrix, false)
        matchedPhoto = CropHelper
            .cropToProduct(this, photoImage, product.cropRatio, false, 1, product)
        findViewById<ImageView>(ViewIds.previewImageView).setImageBitmap(matchedPhoto)
        findViewById<ImageView>(ViewIds.previewImageView).scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    /**
     * Shows a progress dialog, then writes the chosen bitmap to the cache on a background thread.
     * On the UI thread it records the crop geometry, copies the file into the pictures folder and
     * sets the activity result.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveImageTask(private val croppedImage: Bitmap) :
        AsyncTask<String?, Int?, String>() {
        private var progressDialog: Dialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = AppUtils.showProgressDialog(this@CropActivity)
        }

        override fun doInBackground(vararg strings: String?): String? {
            return try {
                // Returns null if saving throws, although saveBitmapToCache catches its own
                // exceptions.
                CropHelper.saveBitmapToCache(this@CropActivity, croppedImage)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        override fun onPostExecute(finalPath: String) {
            super.onPostExecute(finalPath)
            if (!isFinishing && progressDialog != null) {
                progressDialog!!.dismiss()
            }

            // Holds the four corners of the crop window as x, y pairs in image coordinates. In
            // preview mode they are not used, and size and offset stay 0.
            val points = findViewById<CropImageView>(ViewIds.cropImageView).cropPoints

            var width = 0F
            var height = 0F
            var offsetY = 0F
            var offsetX = 0F

            // Which corner points give the crop size and offset depends on the rotation
            if (!preview) {
                // Rotating changes which stored corner is the visual top-left. For 0 degrees the
                // width is the second corner's x minus the first's, and the height is the third
                // corner's y minus the first's.
                rotation = findViewById<CropImageView>(ViewIds.cropImageView).rotatedDegrees
                when (rotation) {
                    0 -> {
                        width = points[2] - points[0]
                        height = points[5] - points[1]
                        offsetY = points[1]
                        offsetX = points[0]
                    }

                    90 -> {
                        width = points[4] - points[2]
                        height = points[1] - points[3]
                        offsetY = points[3]
                        offsetX = points[2]
                    }

                    180 -> {
                        width = points[0] - points[2]
                        height = points[1] - points[5]
                        offsetY = points[5]
                        offsetX = points[4]
                    }

                    270 -> {
                        width = points[2] - points[4]
                        height = points[3] - points[1]
                        offsetY = points[7]
                        offsetX = points[6]
                    }

                }
            }

            // In preview mode this is the rotation picked in preview. Otherwise it is the crop
            // view's angle read just above.
            val rotationDifference = rotation

            val root = "${getExternalFilesDir(Environment.DIRECTORY_PICTURES)}"
            val myDir = File(root)
            myDir.mkdirs()
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // The name is built from the current time and the source file's extension, even though
            // the cached data is JPEG.
            val imageFileName = "cropped_$timeStamp." + File(imagePath).extension
            croppedFile = File(myDir, imageFileName)
            val localFile = croppedFile
            val path = finalPath
            val myPhoto = File(path)
            // The cached file is copied to the pictures folder. A failed copy only shows a toast,
            // and the result below is still set with croppedFile's path.
            try {
                AppUtils.copyFile(myPhoto, localFile)
            } catch (ex: IOException) {
                AppUtils.showToast(AppStrings.copyFileFailed)
            }

            // The crop height is passed before the width, after the offsets, followed by the
            // rotation.
            imageObject?.setNewCropProperties(
                null,
                croppedFile?.path ?: "",
                preview,
                0,
                offsetX,
                offsetY,
                true,
                height.roundToInt(),
                width.roundToInt(),
                rotationDifference
            )
            imageObject?.isMustCrop = ImageObject().mustCrop(product.width, product.height, imageObject)
            val resultIntent = Intent()
            setResult(
                1,
                resultIntent.putExtra("position", intent.extras?.getInt("position"))
                    .putExtra("image", Gson().toJson(imageObject))
            )
            // The activity closes in preview mode or when the crop has a positive size. Otherwise
            // a toast shows the size and the screen stays open, although the result has already
            // been set.
            if (preview || height > 0 && width > 0) {
                finish()
            } else {
                AppUtils.showToastMessage(
                    "${height.roundToInt()}خطا در برش!(528)${width.roundToInt()}"
                )
            }
        }
    }
}
