/*
 * Reads a product, caption and JSON image list from the intent, prepares every image off the main
 * thread behind a blocking progress dialog, then starts and binds UploadService with the prepared
 * list. The service reports back through the OnImageActionListener callbacks: onImageAction turns
 * an image's finished parts into a percentage and redraws its grid cell, and onStopped reveals a
 * button that asks the service to submit the cart item. The shared state is originalImageObjects,
 * whose indices are the positions the service reports, plus uploadService and isBound, which the
 * connection sets and onDestroy clears. onCreate must call readExtras before setupViews, because
 * setupViews reads product and the image list.
 */
package com.alvalin.instachap.controller.upload

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.ImagePart
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import gallery.ImageAdapter
import gallery.OnImageActionListener
import gallery.OnWarningClickListener
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.AppStrings
import res.LayoutIds
import res.ViewIds
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import app.util.PermissionHelper.INSTANCE as PermissionHelper

/**
 * Lists the chosen images, starts UploadService for them, and shows each image's upload progress.
 * It closes itself when the service reports that submitting the cart item failed.
 */
class UploadImagesActivity : BaseActivity(), OnImageActionListener {
    /**
     * Parsed from the "product" extra; its type decides whether the list is built, and its
     * portrait and code go to the service and to the ads link.
     */
    private lateinit var product: Product
    private lateinit var originalImageObjects: ArrayList<ImageObject>
    private lateinit var uploadAdapter: ImageAdapter
    /**
     * Assigned only once preparation finishes in showUploadProgress, so it carries the prepared
     * images.
     */
    private lateinit var serviceIntent: Intent
    private var uploadService: UploadService? = null
    private var isFromCart = false
    private var isBound = false
    private var cartCode: String? = null
    private var caption = ""
    /**
     * 1048576 bytes is 1 MiB; checkTotalSize compares against four times this, 4194304 bytes.
     */
    private val maxSize = 1048576L

    /**
     * Once bound, the activity registers itself as the service's listener so progress callbacks
     * arrive here; the cast requires the binder to be UploadService's LocalBinder.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as UploadService.LocalBinder
            uploadService = binder.getService()
            isBound = true
            uploadService?.setListener(this@UploadImagesActivity)
        }

        // Only the flag is cleared; the uploadService reference is kept.
        override fun onServiceDisconnected(className: ComponentName) {
            isBound = false
        }
    }

    /**
     * The "caption" extra must be present (!!), while "cart_code" may be absent and "is_from_cart"
     * defaults to false.
     */
    private fun readExtras() {
        if (intent.extras != null) {
            product = Gson().fromJson(intent.getStringExtra("product"), Product::class.java)
            caption = intent.getStringExtra("caption")!!
            // The TypeToken supplies the element type that List<ImageObject> loses to erasure at
            // runtime.
            originalImageObjects = Gson().fromJson(intent.getStringExtra("images"), ImageListTypeToken().type)
            cartCode = intent.getStringExtra("cart_code")
            isFromCart = intent.getBooleanExtra("is_from_cart", false)
        } else {
            finish()
        }
    }

    private fun setupViews() {
        findViewById<ImageView>(ViewIds.back_button).setOnClickListener { onBackPressed() }

        findViewById<TextView>(ViewIds.title_text).setText(AppStrings.upload_images_title)

        findViewById<Button>(ViewIds.return_button).setOnClickListener {
            AppUtils.showFlaggedConfirmDialog(
                    this@UploadImagesActivity, AppStrings.return_confirm_message,
                    true, {
                // Leaving through the confirmation stops a running service first, so uploads end
                // with the screen.
                if (isUploadServiceRunning) {
                    stopService(serviceIntent)
                }
                finish()
            }, true
            )
        }
        // Products of type "Other" get no upload list.
        if (!product.type.equals("Other", ignoreCase = true)) {
            showUploadProgress()
            uploadAdapter = ImageAdapter(originalImageObjects)
            uploadAdapter.setOnWarningClickListener(object : OnWarningClickListener {
                override fun onWarningClick(imageObject: ImageObject, position: Int) {
                    // Retrying a warned image rebinds and restarts the service with that image's
                    // position, only when the network check passes.
                    if (AppUtils.isNetworkAvailableShowingError(this@UploadImagesActivity, true)) {
                        val intent = Intent(this@UploadImagesActivity, UploadService::class.java)
                                .putExtra("position", position)
                        // BIND_AUTO_CREATE creates the service if it is not already running.
                        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                        // Starting as well as binding keeps the service alive after the activity
                        // unbinds.
                        startService(intent)
                    }
                }
            })
            findViewById<RecyclerView>(ViewIds.upload_recycler_view).layoutManager = GridLayoutManager(this, 2)
            // With change animations turned off (next line), frequent notifyItemChanged progress
            // updates redraw cells without flashing.
            findViewById<RecyclerView>(ViewIds.upload_recycler_view).adapter = uploadAdapter
            (findViewById<RecyclerView>(ViewIds.upload_recycler_view).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    private val isUploadServiceRunning: Boolean
        get() {
            // Matches running services by class name; any instance found counts as running.
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (UploadService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

    private fun showUploadProgress() {
        val typeface = AppUtils.defaultFont
        // The dialog cannot be cancelled and its maximum is the image count; progress is set to
        // the index just prepared, so three images show 0, 1, 2 before it is dismissed.
        val progressDialog = MaterialDialog.Builder(this)
                .content(getString(AppStrings.please_wait_upload))
                .typeface(typeface, typeface)
                .progress(false, originalImageObjects.size)
                .cancelable(false)
                .show()

        lifecycleScope.launch {
            for (i in originalImageObjects.indices) {
                val item = originalImageObjects[i]
                // New images take their list index as arrangement; cart images take their path and
                // size from ignoredChanges instead.
                if (!isFromCart) item.arrangement = i
                else {
                    var size = 0L
                    try {
                        // A null ignoredChanges throws on !! and is caught, and a missing file has
                        // length 0, so either way size stays 0.
                        size = File(item.ignoredChanges!!).length()
                    } catch (_: Exception) {
                    }
                    item.size = size
                    item.originalImagePath = item.ignoredChanges
                }
                item.imageParts = buildImageParts(item)
                progressDialog.setProgress(i)
            }
            progressDialog.dismiss()
            // Runs after every size is set; only cart images get sizes here, others keep the size
            // from the JSON.
            checkTotalSize()
            serviceIntent = Intent(this@UploadImagesActivity, UploadService::class.java)
                    .putExtra("images", Gson().toJson(originalImageObjects))
                    .putExtra("caption", caption)
                    .putExtra("Portrait", product.portrait)
                    .putExtra("cart_code", cartCode)
            // Any running instance is asked to stop before this list is bound and started.
            if (isUploadServiceRunning) stopService(serviceIntent)
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
            startService(serviceIntent)
        }.invokeOnCompletion { progressDialog.dismiss() } // also when the screen closes first
    }

    // Each image is uploaded as a single part.
    private suspend fun buildImageParts(imageObject: ImageObject) = withContext<Array<ImagePart?>>(Dispatchers.IO) {
        // A null path gives a part without a file, which uploads only the image's data.
        val imagePath: String = imageObject.originalImagePath ?: ""

        // Only an existing file is opened; a missing one fails in the service, before it is sent,
        // and shows as failed.
        val bufferedInputStream = if (File(imagePath).isFile) BufferedInputStream(FileInputStream(imagePath)) else null
        val imageFile = File(imagePath)
        // For "/a/b.jpg" the name is "<uuid>.jpg"; an empty path has no extension and gives
        // "<uuid>.".
        val imageName = UUID.randomUUID().toString() + "." + imageFile.extension

        val imagePart = ImagePart()
        // The part name becomes, for example, "<uuid>.jpg_part_1.1".
        imagePart.name = imageName + "_" + "part_" + 1 + "." + 1
        imagePart.path = imageObject.originalImagePath ?: ""
        bufferedInputStream?.close()
        // A one-element array means onImageAction can only report 0 or 100 percent for an image.
        arrayOf(imagePart)
    }

    /**
     * Sums the sizes; above 4194304 bytes, for example three images of 1.5 MiB (4.5 MiB), a web
     * dialog opens the ads link for this product, cart and user after 600 ms.
     */
    private fun checkTotalSize() {
        var totalSize: Long = 0
        for (item in originalImageObjects) {
            totalSize += item.size
        }
        if (totalSize > maxSize * 4) {
            val url = TemporalDataBase.apiStaticLinks.ads + "?pCode=" + product.code + "&CartCode=" + cartCode + "&userCode=" + AppPreferences.getUserCode()
            lifecycleScope.launch {
                delay(600)
                AppUtils.showWebDialog(this@UploadImagesActivity, url)
            }
        }
    }

    override fun onSubmitFailed() {
        finish()
    }

    /**
     * Called by the service; the revealed button submits the cart item with the product's portrait
     * value.
     */
    override fun onStopped() {
        findViewById<Button>(ViewIds.portrait_upload_button).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.portrait_upload_button).setOnClickListener { onPortraitUploadClick() }
    }

    /**
     * Back is routed through the return button so it gets the same confirmation and service stop.
     */
    override fun onBackPressed() {
        findViewById<Button>(ViewIds.return_button).callOnClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_upload_images)
        // The shared photoBookPhotos store is emptied each time this screen is created.
        TemporalDataBase.photoBookPhotos.clear()
        PermissionHelper.requestNotificationPermission(this)
        readExtras()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is detached before unbinding so the service no longer calls into a
        // destroyed activity; a started service keeps running.
        if (isBound) {
            uploadService!!.setListener(null)
            unbindService(serviceConnection)
            isBound = false
        }
    }

    /**
     * Progress is completed parts over total parts times 100, truncated: 1 of 2 gives 50, and 0 of
     * 0 gives NaN, which toInt turns into 0.
     */
    override fun onImageAction(updatedImage: ImageObject, position: Int) {
        val parts = updatedImage.imageParts
        val completedParts: MutableList<ImagePart> = ArrayList()
        for (part in parts!!) {
            if (part!!.uploadCompleted) completedParts.add(part)
        }

        val uploadedPartsSize = completedParts.size
        val totalPartsSize = parts.size

        updatedImage.uploadProgress = ((uploadedPartsSize.toFloat() / totalPartsSize.toFloat()) * 100).toInt()

        // The updated image replaces the one at the reported position, and only that cell is
        // redrawn.
        originalImageObjects[position] = updatedImage
        uploadAdapter.notifyItemChanged(position)
    }

    private fun onPortraitUploadClick() {
        // Does nothing while the service is not connected.
        uploadService?.submitCartItem(product.portrait)
    }
}
