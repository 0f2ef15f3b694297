/*
 * Uploads a batch of images, each split into parts, to a cart on the server, then submits the cart
 * item. onStartCommand reads the images, caption and cart code from the start intent and runs
 * every part through uploadPart in one IO coroutine. Once all parts of an image are in, the server
 * either confirms it or uploadMissingParts asks which parts to send again. Each outcome goes
 * through handleUploadResult on the main thread, which updates one foreground notification and the
 * bound listener. A later start intent with "position" retries one image using the batch state
 * held by this instance.
 */
package com.alvalin.instachap.controller.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.controller.cart.CartActivity

import com.alvalin.instachap.controller.general.NoActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.ImagePart
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.UploadResultMessage
import com.alvalin.instachap.model.UploadedFile
import com.alvalin.instachap.model.api.manager.UploadManager
import com.alvalin.instachap.services.NotificationListener

import gallery.OnImageActionListener

import app.util.AppUtils

import res.AppDrawables
import res.AppIcons
import res.AppStrings

import java.io.FileNotFoundException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Started to run uploads and bound to get progress callbacks: the local binder gives callers in
 * the same process this instance, so they can call setListener.
 */
class UploadService : Service() {

    /**
     * Null until a batch starts. The batch and its retries share this scope, so cancelling it in
     * onDestroy stops every upload in progress.
     */
    private var uploadScope: CoroutineScope? = null

    private var notificationManager: NotificationManager? = null

    private val binder = LocalBinder()
    /**
     * Set in onCreate and used as the tap target of the error notifications.
     */
    private lateinit var pendingIntent: PendingIntent

    inner class LocalBinder : Binder() {
        fun getService() = this@UploadService
    }

    /**
     * Batch state kept between start commands. A "position" retry indexes into images, so it needs
     * a batch to have been started in this instance first.
     */
    private var images = arrayListOf<ImageObject>()
    private var caption = ""
    private var portrait = true
    private var cartCode = ""

    /**
     * Set by a bound client; when it is null, results reach only the notification.
     */
    private var listener: OnImageActionListener? = null

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Posts the first notification through startForeground, so the service is in the
        // foreground from creation.
        initNotifications()
        // Tapping an error notification opens NoActivity as a launcher entry in a new task.
        val intent = Intent(baseContext, NoActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Android 12 and later require a mutability flag on every PendingIntent.
        pendingIntent = PendingIntent.getActivity(
            baseContext, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // uploadPart ignores the CancellationException this causes, so cancelling is not reported
        // as a failure.
        uploadScope?.cancel()
        stopForeground(true)
        notificationManager?.cancelAll()
        listener?.onStopped()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Hands this instance to NotificationListener, the receiver that the notification's cancel
        // action broadcasts to.
        NotificationListener.setUploadService(this)
        if (intent != null && intent.extras != null) {
            intent.apply {
                // Portrait is overwritten only when the extra is present; otherwise the last
                // value, initially true, is kept.
                if (hasExtra("Portrait")) {
                    portrait = getBooleanExtra("Portrait", true)
                }
                if (hasExtra("images")) {
                    val type = object : TypeToken<List<ImageObject>>() {}.type
                    // Images arrive as a JSON list in a string extra. Caption and cart_code must
                    // be present, or the !! throws.
                    images = Gson().fromJson(getStringExtra("images"), type)
                    caption = getStringExtra("caption")!!
                    cartCode = extras!!.getString("cart_code")!!
                    uploadScope = CoroutineScope(Dispatchers.IO)
                    // Each uploadPart call suspends until its request ends and catches its own
                    // errors, so parts go up in order, image by image, and a failed part does not
                    // stop the rest.
                    uploadScope?.launch {
                        images.forEachIndexed { index, imageObject ->
                            imageObject.imageParts?.forEach {
                                uploadPart(it, imageObject, index)
                            }
                        }
                    }
                } else if (hasExtra("position")) {
                    // "position" is the image's index in images. The retry starts at part 0 with
                    // retry = true, and uploadPart then chains to each part still incomplete.
                    val index = extras!!.getInt("position")
                    val imageObject = images[index]
                    imageObject.uploadFailed = false
                    imageObject.uploadCompleted = false
                    imageObject.uploadProgress = 0
                    // The image is reset and reported at 0 progress before its upload restarts. The
                    // retry runs in the batch's scope, so onDestroy cancels it too; after a cancel
                    // a new scope is made.
                    if (uploadScope?.isActive != true) uploadScope = CoroutineScope(Dispatchers.IO)
                    uploadScope?.launch {
                        withContext(Dispatchers.Main) {
                            handleUploadResult(
                                failed = false,
                                imageObject = imageObject,
                                index = index
                            )
                        }
                        uploadPart(
                            imageObject.imageParts?.get(0),
                            imageObject, index,
                            retry = true
                        )
                    }
                }
            }
        }
        // If the system restarts the service, the intent is null and nothing is launched.
        return START_STICKY
    }

    /**
     * Uploads one part and decides what follows. For example, when a 3-part image is retried, part
     * 0 succeeds but the image is incomplete, so the first incomplete part is uploaded next, and
     * this repeats until allPartsCompleted holds.
     */
    private suspend fun uploadPart(
        part: ImagePart?,
        imageObject: ImageObject,
        index: Int,
        retry: Boolean = false
    ) {
        try {
            // A photo file that is gone fails here, before a request is sent: a body that cannot be
            // read would leave its connection half-written for the next request.
            if (part?.file?.isFile == false) throw FileNotFoundException(part.path)
            val result = UploadManager.uploadImage(part!!, cartCode, imageObject)
            if (result.isSuccessful) {
                val response = result.body()
                // The server's answer is read with Gson into an UploadResultMessage; a response
                // that is not OK counts as a failure.
                val responseData = Gson().fromJson(response, UploadResultMessage::class.java)
                if (responseData.isOk) {
                    part.uploadCompleted = true
                    handleUploadResult(failed = false, imageObject = imageObject, index = index)
                    if (allPartsCompleted(imageObject)) {
                        // A merged reply, or a server photo id other than "0", confirms the whole
                        // image. Otherwise the server is asked which parts it lacks.
                        if (responseData.isMerged || imageObject.photoIdInServer != "0") {
                            imageObject.uploadCompleted = true
                            handleUploadResult(
                                failed = false,
                                imageObject = imageObject,
                                index = index
                            )
                            // Only the last image of the batch or a retried image decides the
                            // batch. With 3 images, finishing index 2 submits the cart if every
                            // image is complete and shows an error otherwise; finishing index 0 or
                            // 1 does neither.
                            if (index == images.size - 1 || retry) {
                                if (allImagesCompleted()) {
                                    submitCartItem(portrait)
                                } else {
                                    showNotification(
                                        getString(AppStrings.upload_error),
                                        contentIntent = pendingIntent,
                                        icon = android.R.drawable.stat_notify_error
                                    )
                                }
                            }
                        } else {
                            uploadMissingParts(imageObject, index, retry)
                        }
                    } else if (retry) {
                        // allPartsCompleted was false just above, so an incomplete part exists and
                        // first finds one.
                        val nextPart = imageObject.imageParts!!.first { !it!!.uploadCompleted }
                        uploadPart(nextPart, imageObject, index, retry = true)
                    }
                } else {
                    handleUploadResult(failed = true, imageObject = imageObject, index = index, retry = retry)
                }
            } else {
                handleUploadResult(failed = true, imageObject = imageObject, index = index, retry = retry)
            }
        } catch (e: Exception) {
            // Any failure marks the image as failed; a cancelled upload is not a failure.
            if (e !is CancellationException) {
                handleUploadResult(failed = true, imageObject = imageObject, index = index, retry = retry)
            }
        }
    }

    /**
     * Builds the base name by cutting the first part's name at "_part_", so "abc_part_1" gives
     * "abc". A name without "_part_" makes substring throw, which the calling uploadPart turns
     * into a failure.
     */
    private suspend fun uploadMissingParts(imageObject: ImageObject, index: Int, retry: Boolean) {
        var name = ""
        imageObject.imageParts?.get(0)?.name?.let {
            name = it.substring(0, it.indexOf("_part_"))
        }
        val image = UploadedFile(cartCode, name, imageObject.arrangement, imageObject.count, imageObject.size)
        val result = UploadManager.isUploaded(image)
        if (result.isSuccessful) {
            val response = result.body()

            if (response?.missedParts.isNullOrEmpty()) {
                imageObject.uploadCompleted = true
                imageObject.uploadFailed = false
                handleUploadResult(failed = false, imageObject = imageObject, index = index, retry = retry)
                // As in uploadPart, the last image or a retried one decides the batch.
                if (index == images.size - 1 || retry) {
                    if (allImagesCompleted()) {
                        submitCartItem(portrait)
                    } else {
                        showNotification(
                            getString(AppStrings.upload_error),
                            contentIntent = pendingIntent,
                            icon = android.R.drawable.stat_notify_error
                        )
                    }
                }
            } else {
                // missedParts holds 1-based part numbers: missed part 2 is imageParts[1]. Each
                // part goes back through uploadPart, which can come here again once all parts
                // report complete.
                response!!.missedParts.forEach {
                    val part = imageObject.imageParts!![it - 1]!!
                    uploadPart(part, imageObject, index, retry)
                }
            }
        }
    }

    /**
     * Every call rebuilds the one notification and posts it with startForeground under id 1000,
     * replacing the previous one. Each version carries a cancel action that broadcasts
     * "cancel_upload" to NotificationListener.
     */
    private fun showNotification(
        title: String,
        text: String? = null,
        progress: Int? = null,
        icon: Int,
        contentIntent: PendingIntent? = null
    ) {
        try {
            val notification =
                NotificationCompat.Builder(this, "UPLOAD_CHANNEL").apply {
                    contentIntent?.let {
                        setContentIntent(it)
                    }
                    if (!text.isNullOrEmpty()) {
                        setContentText(text)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                    }
                    // Progress is a percentage on a scale of 100.
                    progress?.let { setProgress(100, it, false) }
                    addAction(
                        AppDrawables.ic_cancel,
                        getString(AppStrings.NORMAL_CANCEL), PendingIntent.getBroadcast(
                            this@UploadService, 0,
                            Intent(baseContext, NotificationListener::class.java).apply {
                                action = "cancel_upload"
                            },
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
                        )
                    )
                    setContentTitle(title)
                    setSmallIcon(icon)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setOnlyAlertOnce(true)
                }.build()
            startForeground(1000, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Notification channels exist only from Android O, so below it just the manager is fetched.
     */
    private fun initNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager::class.java)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager?.apply {
                val channel = NotificationChannel(
                    "UPLOAD_CHANNEL",
                    getString(AppStrings.upload_images),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    // Keeps upload notifications hidden on the lock screen.
                    lockscreenVisibility = Notification.VISIBILITY_SECRET
                }
                createNotificationChannel(channel)
            }
        } else {
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        showNotification(getString(AppStrings.upload_images), icon = AppIcons.ic_added)
    }

    /**
     * Returns true for an empty batch.
     */
    private fun allImagesCompleted(): Boolean {
        images.forEach { if (!it.uploadCompleted) return false }
        return true
    }

    private fun allPartsCompleted(imageObject: ImageObject): Boolean {
        imageObject.imageParts!!.forEach { if (!it!!.uploadCompleted) return false }
        return true
    }

    /**
     * Sums completed parts over all images, for the overall progress bar.
     */
    private fun countCompletedParts(): Int {
        var partsCount = 0
        images.forEach {
            partsCount += it.imageParts!!.count { part -> part!!.uploadCompleted }
        }
        return partsCount
    }

    private fun countCompletedImages(): Int = images.count { it.uploadCompleted }

    /**
     * Reports a result on the main thread. On failure, the error notification is shown only for
     * the last image or a retry, so a failure mid-batch does not replace the progress shown. The
     * image is then marked failed and not complete.
     */
    private suspend fun handleUploadResult(
        failed: Boolean,
        imageObject: ImageObject,
        index: Int,
        retry: Boolean = false
    ) {
        withContext(Dispatchers.Main) {
            if (failed) {
                if (index == images.size - 1 || retry) {
                    showNotification(
                        getString(AppStrings.upload_error),
                        contentIntent = pendingIntent,
                        icon = android.R.drawable.stat_notify_error
                    )
                }
                imageObject.uploadFailed = true
                imageObject.uploadCompleted = false
                listener?.onImageAction(imageObject, index)
            } else {
                var contentText = ""
                // The text stays empty until an image is complete, and showNotification leaves out
                // empty text.
                if (countCompletedImages() != 0) {
                    contentText = getString(AppStrings.uploaded_images_count, countCompletedImages(), images.size)
                }
                val title = getString(
                    if (imageObject.uploadCompleted) AppStrings.image_uploaded else AppStrings.image_uploading, index + 1
                )
                // For example, 3 of 8 parts complete gives 300 / 8 = 37 percent, by integer
                // division.
                val progressParts = countCompletedParts() * 100
                val totalParts = images.map { it.imageParts!!.size }.sum()
                showNotification(
                    title,
                    text = contentText,
                    progress = progressParts / totalParts,
                    icon = android.R.drawable.stat_sys_upload
                )
                listener?.onImageAction(imageObject, index)
            }
        }
    }

    /**
     * Clears cached files and the photo ids pending deletion, then opens the cart. A start from a
     * service context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private fun navigateToCart() {
        AppUtils.clearCacheFiles()
        TemporalDataBase.photoIdsToDelete.clear()
        baseContext.apply {
            startActivity(
                Intent(this, CartActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        stopSelf()
        onDestroy()
    }

    /**
     * On success it goes to the cart and stops the service; on failure it only tells the listener,
     * and the service keeps running.
     */
    fun submitCartItem(isPortrait: Boolean) {
        AppUtils.submitCartItem(null, cartCode, caption, isPortrait,
            onSuccessful = {
                navigateToCart()
            }, onFail = {
                listener?.onSubmitFailed()
            })
    }

    /**
     * Passing null detaches the client, so later results reach only the notification.
     */
    fun setListener(listener: OnImageActionListener?) {
        this.listener = listener
    }
}
