/*
 * Collects the app's shared helpers in one singleton: bitmap decoding and scaling, dialog
 * builders, toasts, network checks, input checks, image sliders, preview canvas sizing, sound-wave
 * image drawing, and cart and photo-removal requests passed on to the managers. initialize must
 * run before any member that reads the stored context, or the lateinit access throws. Several
 * members share state: handler and sliderRunnable drive one auto-slide loop that stopAutoSlide
 * cancels, loadingDialog stays open across removeDeletedPhotos steps until closeLoadingDialog, and
 * generateWaveImage sets canvasHeight before drawBarWave reads it. Each dialog builder sets a
 * transparent window with no title, then sets a layout and wires its buttons to small private
 * handlers that run a callback and dismiss.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import co.mobiwise.materialintro.view.MaterialIntroView
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.controller.edit.CropActivity
import com.alvalin.instachap.controller.general.OnErrorActivity
import com.alvalin.instachap.model.CartItem
import com.alvalin.instachap.model.ImageDetails
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.PopupMessage
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.SoundWaveType
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.api.manager.CartManager
import com.alvalin.instachap.model.api.manager.UploadManager

import app.arrange.ArrangeableImageList
import app.util.AppPreferences.INSTANCE as AppPreferences
import res.AppDrawables
import res.AppStrings
import res.ColorRes
import res.IntegerRes
import res.LayoutIds
import res.ViewIds

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.calligraphy3.R
import io.github.inflationx.viewpump.ViewPump

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.math.roundToInt

import me.relex.circleindicator.CircleIndicator

/**
 * The lint suppression covers the Context that this singleton keeps in its context field.
 */
@SuppressLint("StaticFieldLeak")
object AppUtils {
    /**
     * Set by initialize. Every member that reads it throws UninitializedPropertyAccessException if
     * initialize has not run yet. These include toasts, getColor, dpToPx, asset reads, cache
     * clearing, the rate intent and the default argument of showLoadingDialog.
     */
    lateinit var context: Context
    /**
     * Created when the object is first accessed, so it is bound to the looper of that thread, and
     * the auto-slide steps run there.
     */
    private val handler = Handler()
    /**
     * One slot for the auto-slide step. startAutoSlide overwrites it, advanceSlide reposts
     * whatever it holds, and stopAutoSlide removes only the runnable held at that moment.
     */
    private var sliderRunnable: Runnable? = null
    /**
     * Height of the wave bitmap. generateWaveImage writes it just before drawing, and drawBarWave
     * reads it for its vertical center.
     */
    private var canvasHeight = 0

    @JvmStatic
    var loadingDialog: Dialog? = null

    /**
     * Decodes the file at a power-of-two reduction chosen from its stored size, so the full-size
     * image is never held in memory. An OutOfMemoryError is caught, a toast is shown and null is
     * returned. Null also comes back when BitmapFactory cannot decode the file.
     */
    fun decodeSampledBitmap(imagePath: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        var bitmap: Bitmap? = null
        // ImageDetails supplies the raw size. Height goes first, then width, to match
        // calculateSampleSize's parameter order.
        val imageDetails = ImageDetails(imagePath)
        try {
            val options = BitmapFactory.Options()
            // False here means pixels are decoded in this call. The bounds come from ImageDetails
            // instead of a separate bounds pass.
            options.inJustDecodeBounds = false
            options.inSampleSize =
                calculateSampleSize(
                    imageDetails.height(),
                    imageDetails.width(),
                    reqWidth,
                    reqHeight
                )
            bitmap = BitmapFactory.decodeFile(imagePath, options)
        } catch (ex: OutOfMemoryError) {
            showToast(AppStrings.outOfMemory)
        }
        return bitmap
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request.
     * Example: raw height 4000, width 3000 and a 1000 by 1000 request give halves of 2000 and
     * 1500. At 1 both fit, so the size doubles to 2. At 2, 1000 fits but 750 < 1000, so 2 is
     * returned and the decode is 2000 by 1500.
     */
    private fun calculateSampleSize(
        rawHeight: Int,
        rawWidth: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Only the longer side is compared with its requested size. When that side does not exceed
        // the request, 1 is used and the file is decoded at full size.
        if (rawHeight > rawWidth && rawHeight > reqHeight || rawHeight <= rawWidth && rawWidth > reqWidth) {

            val halfHeight = rawHeight / 2
            val halfWidth = rawWidth / 2

            var inSampleSize = 1

            // Both halved sides must still meet the request, so the loop stops as soon as either
            // one would fall below it.
            while (halfHeight / inSampleSize >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
            return inSampleSize
        } else {
            return 1
        }
    }

    /**
     * Read from the system resources, so these are the full display pixels and need no initialize
     * call.
     */
    val screenWidth: Int
        get() {
            return Resources.getSystem().displayMetrics.widthPixels
        }

    val screenHeight: Int
        get() {
            return Resources.getSystem().displayMetrics.heightPixels
        }

    /**
     * Decodes the whole file as a mutable bitmap, then halves it until its shorter side is at most
     * 800 px. Any exception, including a failed decode, is swallowed and null is returned.
     */
    fun loadScaledBitmap(imagePath: String): Bitmap? {
        try {
            var bitmap: Bitmap
            val options = BitmapFactory.Options()
            options.inMutable = true
            options.inScaled = true

            bitmap = BitmapFactory.decodeFile(imagePath, options)
            bitmap = scaleBitmap(bitmap, bitmap.width, bitmap.height, 800)

            return bitmap
        } catch (ex: Exception) {
        }

        return null
    }

    /**
     * Halves the target width and height together until the shorter one is at most minSize, then
     * scales with a matrix. Example: 3000 by 2000 with minSize 800 becomes 1500 by 1000, then 750
     * by 500, where 500 ≤ 800 ends the loop, giving a scale of 0.25 on both axes. A source whose
     * shorter side is already at most minSize keeps scale 1.
     */
    private fun scaleBitmap(
        bitmap: Bitmap,
        wantedWidth: Int,
        wantedHeight: Int,
        minSize: Int
    ): Bitmap {
        var wantedWidth = wantedWidth
        var wantedHeight = wantedHeight
        var imageMinSize: Int
        if (wantedWidth < wantedHeight)
            imageMinSize = wantedWidth
        else
            imageMinSize = wantedHeight
        while (imageMinSize > minSize) {
            wantedWidth /= 2
            wantedHeight /= 2
            imageMinSize /= 2
        }

        val matrix = Matrix()
        matrix.postScale(
            wantedWidth / bitmap.getWidth().toFloat(),
            wantedHeight / bitmap.getHeight().toFloat()
        )

        // With filter set to false, the scaled pixels are sampled without bilinear smoothing.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            matrix,
            false
        )
    }

    @Throws(IOException::class)
    fun copyFile(sourceFile: File, dst: File?) {
        // Missing parent directories and the destination file are created before the streams open.
        if (dst != null) {
            dst.parentFile?.let {
                if (!it.exists())
                    it.mkdirs()
            }
            if (!dst.exists())
                dst.createNewFile()
        }

        // The source is deleted once the copy is complete, so this behaves as a move; a failed
        // copy throws and keeps the source. An existing destination is truncated.
        FileInputStream(sourceFile).channel.use { inChannel ->
            FileOutputStream(dst!!).channel.use { outChannel ->
                outChannel.transferFrom(
                    inChannel, 0, inChannel.size()
                )
            }
        }
        // Delete from source
        sourceFile.delete()
    }

    /**
     * Shows a non-cancelable spinner with the given message, or the default wait text when
     * messageRes is null. For a null or finishing activity it returns null and nothing is shown.
     * Otherwise the caller owns the returned dialog and must dismiss it.
     */
    fun showProgressDialog(activity: Activity?, messageRes: Int? = null): Dialog? {
        if (activity == null) return null
        val dialog = Dialog(activity)
        // The transparent background lets the layout's own shape form the visible dialog.
        // requestWindowFeature must come before setContentView, and every builder below keeps that
        // order.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialogProgress)
        val dialogMessage = dialog.findViewById<TextView>(ViewIds.txtProgressMessage)
        dialogMessage.text = activity.getString(messageRes ?: AppStrings.pleaseWait)
        dialog.setCancelable(false)
        if (activity.isFinishing) {
            return null
        }
        dialog.show()
        return dialog
    }

    /**
     * The three wrappers pass no negative action, so their left button only dismisses. They differ
     * only in checkbox visibility and in whether the left button is muted.
     */
    fun showConfirmDialog(context: Context, messageRes: Int, onPositive: () -> Unit) {
        showTwoButtonDialog(
            context,
            showCheckBox = false,
            disableLeftButton = false,
            negativeRunnable = null,
            positiveRunnable = onPositive,
            messageRes = messageRes
        )
    }

    fun showSwitchConfirmDialog(
        context: Context,
        messageRes: Int,
        isSwitchVisible: Boolean,
        onPositive: () -> Unit
    ) {
        showTwoButtonDialog(
            context,
            showCheckBox = isSwitchVisible,
            disableLeftButton = false,
            negativeRunnable = null,
            positiveRunnable = onPositive,
            messageRes = messageRes
        )
    }

    fun showFlaggedConfirmDialog(
        context: Context,
        messageRes: Int,
        isSwitchVisible: Boolean,
        onPositive: () -> Unit,
        disableLeftButton: Boolean
    ) {
        showTwoButtonDialog(
            context,
            showCheckBox = isSwitchVisible,
            disableLeftButton = disableLeftButton,
            negativeRunnable = null,
            positiveRunnable = onPositive,
            messageRes = messageRes
        )
    }

    /**
     * Message dialog with a left button, a right button and a close icon. Each button runs its
     * callback, if there is one, and then dismisses. The close icon only dismisses. The checkbox
     * is shown or hidden here, but its state is never read.
     */
    fun showTwoButtonDialog(
        context: Context,
        messageRes: Int,
        showCheckBox: Boolean,
        disableLeftButton: Boolean,
        negativeRunnable: (() -> Unit)?,
        positiveRunnable: (() -> Unit)?,
    ) {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialogTwoButton)
        val message = dialog.findViewById<TextView>(ViewIds.txtMessage)
        val btnLeft = dialog.findViewById<TextView>(ViewIds.btnLeft)
        val btnRight = dialog.findViewById<TextView>(ViewIds.btnRight)
        message.text = context.getString(messageRes)
        dialog.findViewById<View>(ViewIds.imgClose).setOnClickListener { dismissOnly(dialog, it) }

        val checkBox = dialog.findViewById<View>(ViewIds.chkOption)
        // A hidden checkbox is INVISIBLE, so it still keeps its space in the layout.
        checkBox.visibility = if (showCheckBox) View.VISIBLE else View.INVISIBLE

        btnLeft.setOnClickListener { runOnNegativeAndDismiss(negativeRunnable, dialog, it) }
        btnRight.setOnClickListener { runOnSecondaryAndDismiss(positiveRunnable, dialog, it) }

        // Recolours both buttons so the left one looks muted. Its click handler stays active.
        if (disableLeftButton) {
            btnLeft.setBackgroundColor(getColor(ColorRes.buttonMuted))
            btnRight.setBackgroundColor(getColor(ColorRes.buttonHighlight))
        }

        dialog.show()
    }

    /**
     * Crop offer shown at 90% of the screen width. The checkbox label is the price text followed
     * by the currency title, and toggling the checkbox switches the continue button's label.
     * Continue reports the checkbox state to runnable and dismisses. The secondary button
     * dismisses without calling runnable, so anything waiting on that callback does not continue.
     */
    fun showCropConfirmDialog(
        context: Context,
        price: Int,
        text: String,
        runnable: BooleanCallback?,
    ) {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(LayoutIds.dialogCropConfirm, null)
        dialog.setContentView(view)
        // Set after setContentView, so these params replace the full-size ones it assigns.
        // Example: a 1080 px screen gives a width of 972 px.
        view.layoutParams = FrameLayout.LayoutParams(screenWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dialogMessage = dialog.findViewById<TextView>(ViewIds.txtMessage)
        val switchSaveCrop = dialog.findViewById<CheckBox>(ViewIds.chkSaveCrop)
        val btnContinue = dialog.findViewById<TextView>(ViewIds.btnPrimary)
        switchSaveCrop.text =
            context.getString(AppStrings.cropPrice, price).plus(AppPreferences.currencyTitle)
        dialogMessage.text = text
        switchSaveCrop.setOnCheckedChangeListener { _, isChecked ->
            btnContinue.setText(
                if (isChecked)
                    AppStrings.cropAndContinue
                else
                    AppStrings.continueWithoutCrop
            )
        }

        dialog.findViewById<View>(ViewIds.btnSecondary).setOnClickListener { onDismissClick(dialog, it) }

        btnContinue.setOnClickListener {
            confirmCheckedDismiss(runnable, switchSaveCrop, dialog, it)
        }

        dialog.show()
    }

    private fun onDismissClick(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    /**
     * Popup driven by a PopupMessage, built on the two-button layout. Nothing is shown when
     * context is null or when the message is null or blank.
     */
    fun showPopupMessage(
        context: Context?,
        popupMessage: PopupMessage?,
        onClickCallback: (() -> Unit)?
    ) {
        if (context == null) return
        if (popupMessage?.message == null) return
        if (popupMessage.message?.trim()?.isEmpty() == true) return
        val messageText = popupMessage.message ?: ""
        val popupDialog = Dialog(context)
        popupDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popupDialog.setContentView(LayoutIds.dialogTwoButton)
        // isDismiss decides three things together: whether back or outside taps cancel, whether
        // the close icon shows and whether the left button shows.
        popupDialog.setCancelable(popupMessage.isDismiss)
        val message = popupDialog.findViewById<TextView>(ViewIds.txtMessage)
        val close = popupDialog.findViewById<ImageView>(ViewIds.imgClose)
        val btnLeft = popupDialog.findViewById<TextView>(ViewIds.btnLeft)
        val btnRight = popupDialog.findViewById<TextView>(ViewIds.btnRight)
        // Turns each literal backslash followed by n in the text into a real line break.
        message.text = messageText.replace("\\n", "\n", true)
        close.visibility = if (popupMessage.isDismiss) View.VISIBLE else View.GONE
        btnLeft.visibility = if (popupMessage.isDismiss) View.VISIBLE else View.GONE
        btnLeft.setText(AppStrings.close)
        // The left button and the close icon both run onClickCallback and then dismiss.
        btnLeft.setOnClickListener {
            runOnClickAndDismiss(onClickCallback, popupDialog, it)
        }
        close.setOnClickListener { runOnPositiveAndDismiss(onClickCallback, popupDialog, it) }

        // With no button text, the right button is hidden and the left one is recoloured as muted.
        if (popupMessage.button?.text.isNullOrEmpty()) {
            btnRight.visibility = View.GONE
            btnLeft.setBackgroundColor(getColor(ColorRes.buttonMuted))
        }

        btnRight.text = popupMessage.button?.text ?: ""
        // Opens the button's URL. The dialog is dismissed only when isDismiss is true, and
        // onClickCallback is not run on this path.
        btnRight.setOnClickListener { openButtonUrl(context, popupMessage, popupDialog, it) }

        popupDialog.show()
    }

    /**
     * One-button error dialog. When messageSecondaryRes is given, it replaces the button's label.
     * A click dismisses first and then runs runnable.
     */
    fun showErrorDialog(
        context: Context,
        messageRes: Int,
        runnable: (() -> Unit)? = null,
        messageSecondaryRes: Int? = null
    ) {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialogError)
        val message = dialog.findViewById<TextView>(ViewIds.txtMessage)
        val btnLeft = dialog.findViewById<TextView>(ViewIds.btnErrorOk)
        message.text = context.getString(messageRes)
        if (messageSecondaryRes != null)
            // This is the same view as btnLeft, looked up again.
            dialog.findViewById<TextView>(ViewIds.btnErrorOk).text =
                context.getString(messageSecondaryRes)
        btnLeft.setOnClickListener { dismissAndInvoke(dialog, runnable, it) }
        dialog.show()
    }

    /**
     * A dialog to ask for confirmation.
     */
    fun showMessageDialog(context: Context, messageRes: Int, runnable: Runnable?) {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialogConfirm)
        val message = dialog.findViewById<TextView>(ViewIds.txtMessage)
        val btnLeft = dialog.findViewById<TextView>(ViewIds.btnPrimary)
        val btnRight = dialog.findViewById<TextView>(ViewIds.btnSecondary)
        message.text = context.getString(messageRes)
        // The secondary button runs the runnable and then dismisses. The primary button only
        // dismisses.
        btnRight.setOnClickListener { runAndDismiss(runnable, dialog, it) }
        btnLeft.setOnClickListener { dismissDialog(dialog, it) }
        dialog.show()
    }

    /**
     * Both toast helpers use the shared context with the long duration, so they can be called
     * without a Context once initialize has run.
     */
    fun showToast(resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }

    fun showToastMessage(string: String) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show()
    }

    /**
     * Loads the typeface from assets under fonts/ using the name from defaultFont. Each call
     * creates a new Typeface.
     */
    fun loadFont(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/" + defaultFont)
    }

    val defaultFont: String
        get() {
            // The font file depends on the stored locale: one file when localeName is "en", the
            // other for every other value.
            return if (AppPreferences.localeName == "en")
                "IRANSans.ttf"
            else
                "IRANSans_faNu.ttf"
        }

    /**
     * Shows a page in a cancelable dialog that covers 80% of each screen side. JavaScript is
     * enabled, and an app tag and version are appended in brackets after the existing user agent.
     */
    fun showWebDialog(context: Context, url: String) {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        val dialogContent = inflater.inflate(LayoutIds.dialogWebView, null)
        try {
            // If setContentView throws, a toast is shown and the dialog is never displayed.
            dialog.setContentView(dialogContent)
        } catch (ex: Exception) {
            showToast(AppStrings.webViewError)
            return
        }
        // Example: a 1080 by 1920 px screen gives 864 by 1536 px.
        dialogContent.layoutParams = FrameLayout.LayoutParams(
            screenWidth * 8 / 10,
            screenHeight * 8 / 10
        )

        dialog.setCancelable(true)

        dialog.findViewById<ImageView>(ViewIds.imgClose)
            .setOnClickListener { dismissDialogOnly(dialog, it) }

        val webViewUserGuide = dialog.findViewById<WebView>(ViewIds.webView)
        // A plain WebViewClient makes link navigation load inside this WebView instead of being
        // passed to another app.
        webViewUserGuide.webViewClient = WebViewClient()
        val webSettings = webViewUserGuide.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.userAgentString = String.format(
            "%s [%s/%s]",
            webSettings.userAgentString,
            "App Android",
            "2.8.5"
        )
        webViewUserGuide.loadUrl(url)

        dialog.show()
    }

    /**
     * Reports a cart item as succeeded through CartManager. The JSON carries the code, a fixed
     * succeed=true, the optional title and the orientation flag. Results go to
     * SubmitSuccessCallback or SubmitFailCallback, and each receives the caller's lambda and the
     * activity.
     */
    fun submitCartItem(
        activity: Activity?,
        cartItemCode: String?,
        title: String? = null,
        isPortrait: Boolean = false,
        onSuccessful: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        val parameters = JsonObject()
        parameters.addProperty("CartItemCode", cartItemCode)
        parameters.addProperty("succeed", true)
        parameters.addProperty("Title", title)
        parameters.addProperty("Portrait", isPortrait)
        CartManager.succeed(
            parameters,
            onSuccess = SubmitSuccessCallback(onSuccessful, activity),
            onFail = SubmitFailCallback(onFail, activity)
        )
    }

    fun showSnackbar(view: View, string: String) {
        Snackbar.make(
            view, string,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 20 dp at density 2.75
     * gives 55.5, which becomes 55. At density 3 it is exactly 60.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = context.getResources().getDisplayMetrics()
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Same non-cancelable progress layout, without changing the message. The context must be an
     * Activity because it is cast for the isFinishing check. The default is the shared context, so
     * that context must also be an Activity when no argument is passed.
     */
    fun showLoadingDialog(context: Context = this.context): Dialog? {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialogProgress)
        dialog.setCancelable(false)
        // Checked after the dialog is built. A finishing activity returns null and nothing is
        // shown.
        if ((context as Activity).isFinishing) {
            return null
        }
        dialog.show()

        return dialog
    }

    /** Closes the dialog that removeDeletedPhotos keeps open while the photo-removal steps run. */
    fun closeLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    //Initialize utils
    fun initialize(context: Context) {
        // Must run before any member that reads context. The Context passed here is kept for as
        // long as this object exists.
        this.context = context
    }

    /**
     * Resolved against the shared context. getColorFromContext does the same with the caller's
     * context.
     */
    fun getColor(resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    fun getColorFromContext(resId: Int, context: Context): Int {
        return ContextCompat.getColor(context, resId)
    }

    /**
     * Oval filled with a colour string in the form Color.parseColor accepts, such as #RRGGBB. A
     * string it cannot parse makes it throw IllegalArgumentException.
     */
    fun createCircleDrawable(color: String): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(Color.parseColor(color))
        return drawable
    }

    /**
     * Checks with the shared context and always shows a toast when offline. isNetworkAvailable
     * does the same for a given context, and isConnected lets the caller turn the toast off.
     */
    val isConnectedWithToast: Boolean
        get() = isNetworkAvailableShowingError(context, true)

    fun isNetworkAvailable(context: Context): Boolean {
        return isNetworkAvailableShowingError(context, true)
    }

    fun isConnected(showError: Boolean): Boolean {
        return isNetworkAvailableShowingError(context, showError)
    }

    /**
     * Counts as online only when an active network exists and is in the CONNECTED state. A null
     * context returns false without a toast. The toast itself always uses the shared context.
     */
    fun isNetworkAvailableShowingError(context: Context?, showError: Boolean): Boolean {
        if (context != null) {
            val connectivityMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityMgr.activeNetworkInfo
            if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED) {
                return true
            }
            if (showError) {
                showToast(AppStrings.noInternetConnection)
            }
        }
        return false
    }

    /**
     * Empty input counts as valid. Any other input must match the platform email pattern in full.
     */
    fun isValidEmail(target: CharSequence): Boolean {
        return if (TextUtils.isEmpty(target)) {
            true
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Checks whether the input is a valid 10-digit ID with a mod-11 check digit.
     * @param input The ID to be checked.
     * @return True if the ID is valid; false otherwise.
     */
    fun isValidNationalId(input: CharSequence): Boolean {
        if (TextUtils.isEmpty(input)) return false

        // Regex to match the input as a 10-digit number
        val regex = Regex("^\\d{10}$")
        if (!regex.matches(input)) return false

        // Manually parse digits
        val digits = ArrayList<Int>(input.length)
        for (i in input.indices) {
            // After the regex check, every character is 0 to 9, so getNumericValue returns that
            // digit.
            val digit = Character.getNumericValue(input[i])
            digits.add(digit)
        }

        val checkDigit = digits[9] // Last digit

        // Calculate the sum of the first 9 digits
        var sum = 0
        // Weights run from 10 down to 2 over the first nine digits. Example: for 1234567891 the
        // sum is 1·10+2·9+3·8+4·7+5·6+6·5+7·4+8·3+9·2 = 210, and 210 % 11 = 1. Since 1 < 2, the
        // check digit must equal 1, which it does, so the ID is valid.
        for (i in 0..8) {
            sum += digits[i] * (10 - i)
        }

        val remainder = sum % 11

        // Validation rule: true if (remainder < 2 AND checkDigit == remainder) OR (remainder >= 2 AND checkDigit == 11 - remainder)
        return if (remainder < 2) {
            checkDigit == remainder
        } else {
            checkDigit == (11 - remainder)
        }
    }

    /**
     * Accepts exactly 11 digits starting with 09, such as 09123456789. Spaces, a plus sign or a
     * country code make it fail.
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val regex = "^09[0-9]{9}$"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(phoneNumber)
        return matcher.matches()
    }

    /**
     * Reads the asset with one read call into a buffer sized by available(), then decodes it as
     * UTF-8. On IOException it prints the stack trace and returns null.
     */
    fun readAssetFile(fileName: String): String? {
        return try {
            val stream = context.assets.open(fileName)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Removes queued photo ids on the server, one request per call. onFinish is an UploadAction
     * built from the activity, cart item, caption, product and new photos. When photoIdsToDelete
     * has entries, the id at photoIdIndex is sent, and RemovePhotoCallback receives that index,
     * every argument and onFinish. When the list is empty, onFinish runs at once and no dialog is
     * shown. photoIdIndex must be a valid index into the list.
     */
    fun removeDeletedPhotos(
        activity: Activity,
        photoIdIndex: Int,
        cartItemObject: CartItem,
        product: Product,
        newPhotosToUpload: List<ImageObject>,
        updateProductImage: Boolean,
        caption: String,
    ) {
        val onFinish: () -> Unit = UploadAction(
            activity,
            cartItemObject,
            caption,
            product,
            newPhotosToUpload
        )
        if (TemporalDataBase.photoIdsToDelete.isNotEmpty()) {
            // A dialog left open by an earlier step is reused, so repeated calls show one dialog.
            // closeLoadingDialog clears the field.
            if (loadingDialog == null) loadingDialog = showLoadingDialog()

            val parameters = JsonObject()

            parameters.addProperty("UserCode", AppPreferences.userCode)
            parameters.addProperty("CartItemCode", cartItemObject.cartItemCode ?: "")
            parameters.addProperty("photoId", TemporalDataBase.photoIdsToDelete[photoIdIndex])

            UploadManager.removePhoto(parameters, RemovePhotoCallback(photoIdIndex, activity, cartItemObject, product, newPhotosToUpload, updateProductImage, caption, onFinish), false)
        } else {
            onFinish.invoke()
        }
    }

    /**
     * Starts the error screen with CLEAR_TOP, which removes activities above an existing instance
     * of it, then finishes the calling activity.
     */
    fun openErrorScreen(activity: Activity) {
        activity.startActivity(
            Intent(activity, OnErrorActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        activity.finish()
    }

    /**
     * Shows an image slider inside a view pager.
     */
    fun setupImageSlider(
        context: Context,
        pagerIndicatorLayout: LinearLayout,
        slider: ViewPager,
        list: List<Any?>?,
        delay: Long
    ) {
        // list must not be null, since setItems receives it with !!. The adapter also receives it
        // through its constructor.
        val imageSliderAdapter = ImageSliderAdapter(context, list).apply {
            setItems(list!!)
        }
        slider.adapter = imageSliderAdapter
        slider.currentItem = 0
        // The first dot starts active to match currentItem 0. PagerChangeListener gets the dot
        // layout and the adapter to update the dots on each page change.
        setupPagerIndicator(context, pagerIndicatorLayout, imageSliderAdapter.count, 0)
        slider.addOnPageChangeListener(PagerChangeListener(context, pagerIndicatorLayout, imageSliderAdapter))

        // The first automatic step comes after delay ms, and then one follows every delay ms.
        startAutoSlide(slider, imageSliderAdapter.count, delay)
    }

    fun setupSuggestSlider(imageList: List<Any?>?, sectionName: String?,
                           activity: Activity, pager: ViewPager, suggestLayout:
                           LinearLayout, headerTextView: TextView, indicator:
                           CircleIndicator) {
        // A null list counts as zero pages, so suggestLayout is hidden and no timer starts.
        val numOfPages: Int = (imageList?.size ?: 0)
        if (numOfPages > 0) {
            suggestLayout.visibility = View.VISIBLE
            headerTextView.text = sectionName
            pager.adapter =
                if (imageList != null) SuggestionPagerAdapter(activity, imageList) else null
            indicator.setViewPager(pager)
            val handler = Handler()
            var currentPage = 0
            // currentPage is read and then incremented, and it wraps to 0 once it reaches the page
            // count. Example with 3 pages: the ticks show 0, 1, 2, 0, 1 and so on, and the first
            // tick selects page 0, which is already showing.
            val update = Runnable {
                if (currentPage == numOfPages) {
                    currentPage = 0
                }
                pager.setCurrentItem(currentPage++, true)
            }
            // The timer ticks on its own thread, so each page change is posted through a Handler
            // made on the calling thread. The first tick comes after 1 second, then one every 5
            // seconds; the first tick after the activity is destroyed ends the timer.
            val timer = Timer()
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        if (activity.isDestroyed) timer.cancel() else handler.post(update)
                    }
                }, 1000, 5000
            )
        } else {
            suggestLayout.visibility = View.GONE
        }
    }

    /**
     * Stores the step in sliderRunnable so stopAutoSlide can remove it, then posts it after delay.
     */
    private fun startAutoSlide(viewPager: ViewPager, numberOfImages: Int, delay: Long) {
        sliderRunnable = Runnable { advanceSlide(viewPager, numberOfImages, delay) }
        handler.postDelayed(sliderRunnable!!, delay)
    }

    fun stopAutoSlide() {
        sliderRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Moves one page forward and wraps. Example with 3 images: 0 goes to 1, 1 to 2 and 2 back to
     * 0. It reposts sliderRunnable, so the loop runs until stopAutoSlide removes the pending post.
     */
    private fun advanceSlide(viewPager: ViewPager, numberOfImages: Int, delay: Long) {
        val nextItem = viewPager.currentItem + 1
        viewPager.currentItem = if (nextItem >= numberOfImages) 0 else nextItem
        handler.postDelayed(sliderRunnable!!, delay)
    }

    /**
     * Rebuilds the dot row from scratch. Every dot gets the inactive tint, then the dot at
     * position gets the active tint. Dot sizes and margins are 10 raw pixels, not dp. With count 0
     * the row is emptied and nothing is highlighted. Otherwise position must be below count.
     */
    fun setupPagerIndicator(
        context: Context,
        indicator: LinearLayout,
        count: Int,
        position: Int
    ) {
        val dots = arrayOfNulls<ImageView>(count)
        indicator.removeAllViews()
        for (i in 0 until count) {
            dots[i] = ImageView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams(10, 10)
            )
            params.setMargins(10, 10, 10, 10)
            dots[i]!!.layoutParams = params
            dots[i]!!.setImageResource(AppDrawables.indicatorDot)
            dots[i]!!.setColorFilter(
                ContextCompat.getColor(
                    context,
                    ColorRes.indicatorInactive
                ), PorterDuff.Mode.SRC_ATOP
            )
            indicator.addView(dots[i])
        }
        if (count != 0)
            dots[position]!!.setColorFilter(
                ContextCompat.getColor(
                    context,
                    ColorRes.indicatorActive
                ), PorterDuff.Mode.SRC_ATOP
            )
    }

    /**
     * The view is shown only when the image is below the product's minimum size, and hidden when
     * the image is large enough.
     */
    fun setImageVisibility(context: Context, imageView: ImageView, product: Product, item: ImageObject) {
        imageView.setVisibility(
            if (isImageLargeEnough(context, product, item))
                View.GONE
            else
                View.VISIBLE
        )
    }

    /**
     * Stops at the first image below the minimum, so at most one dialog is shown. An empty list
     * counts as valid.
     */
    fun areAllImagesValid(activity: Activity, imageObjects: ArrayList<ImageObject>, product: Product, showWarningDialog: Boolean): Boolean {
        var areAllImagesValid = true
        for (image in imageObjects) {
            if (!isImageLargeEnough(activity, product, image)) {
                areAllImagesValid = false
                if (showWarningDialog)
                    showErrorDialog(activity, AppStrings.lowImageQuality, null)
                break
            }
        }
        return areAllImagesValid
    }

    /**
     * True when the image meets product.minWidth and minHeight, measured in one of three ways.
     * Fill images use the saved file's pixel size times an integer resource factor, which differs
     * for the poster category, with 2 px of slack. Fill-mode images use the crop bounds
     * CropActivity computes on the original at the product's ratio. All others use the stored
     * cWidth and cHeight.
     */
    private fun isImageLargeEnough(
        context: Context,
        product: Product,
        displayedImageObject: ImageObject
    ): Boolean {
        val isImageSmallerThanMinimum = if (displayedImageObject.isFill()) {
            val offsetSmallFillMode = if (product.mainCategoryCode == "poster")
                context.resources.getInteger(IntegerRes.posterFillModeOffset)
            else
                context.resources.getInteger(IntegerRes.fillModeOffset)
            val imagePath =
                if (displayedImageObject.isCropped) displayedImageObject.croppedImagePath else displayedImageObject.ignoredChanges
            val imageDimension = readImageSize(imagePath)
            val imageHeight = imageDimension[0] * offsetSmallFillMode
            val imageWidth = imageDimension[1] * offsetSmallFillMode
            // The +2 lets an image up to 2 px short still pass. Example: with a minimum height of
            // 1000, a stored height of 499 and a factor of 2, the value is 998 + 2 = 1000, which
            // is not below 1000, so the image passes.
            imageHeight + 2 < product.minHeight || imageWidth + 2 < product.minWidth
        } else if (displayedImageObject.isFillMode(false)) {
            val orgImageDimension = readImageSize(displayedImageObject.originalImagePath)
            // The width, orgImageDimension[1], goes first and the height, [0], second. The result
            // is read as index 0 for width and index 1 for height.
            val imageDimension = CropActivity.computeCropBounds(
                orgImageDimension[1], orgImageDimension[0], 1,
                product.cropRatio, displayedImageObject.cropFrameRotated == 1
            )
            val imageWidth = imageDimension[0]
            val imageHeight = imageDimension[1]
            imageHeight < product.minHeight || imageWidth < product.minWidth
        } else {
            val cHeight = displayedImageObject.cHeight
            val cWidth = displayedImageObject.cWidth
            cHeight < product.minHeight || cWidth < product.minWidth
        }
        return !isImageSmallerThanMinimum
    }

    /**
     * Appends one row per caution, each with a 20 dp icon loaded by Glide and 12 sp text in the
     * app font, then returns the layout's unconstrained measured height. Existing children stay,
     * so a second call adds the rows again. Null cautions add nothing.
     */
    fun buildCautionViews(linearLayout: LinearLayout, product: Product, context: Context): Int {
        product.cautions?.forEach { caution ->
            val cautionParent = LinearLayout(context)
            cautionParent.orientation = LinearLayout.HORIZONTAL

            val img = ImageView(context)
            img.layoutParams = LinearLayout.LayoutParams(dpToPx(20), dpToPx(20))

            Glide.with(context)
                .load(caution.iconUrl)
                .into(img)

            val text = TextView(context)
            text.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text.typeface = loadFont(context)
            text.textSize = 12f
            text.text = caution.text

            cautionParent.addView(img)
            cautionParent.addView(text)
            linearLayout.addView(cautionParent)
        }

        // UNSPECIFIED on both axes gives the height the rows want with no parent limit. The icons
        // load later, but their 20 dp size is fixed, so the measured height stays valid.
        linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return (linearLayout.measuredHeight)
    }

    /**
     * When online, it hides connectionErrorView and returns true. When offline, it shows the view,
     * wires its retry button to runOnRetry and returns false. The retry click does not hide the
     * view itself. A null context returns false and leaves the view unchanged.
     */
    fun checkConnectionOrRetry(
        context: Context?,
        connectionErrorView: View,
        runOnRetry: () -> Unit
    ): Boolean {
        if (context != null) {
            var hasInternetConnection = false
            val connectivityMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityMgr.activeNetworkInfo

            if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED)
                hasInternetConnection = true

            if (!hasInternetConnection) {
                connectionErrorView.visibility = View.VISIBLE

                val btnRetry = connectionErrorView.findViewById<Button>(
                    ViewIds.btnRetry
                )
                btnRetry.setOnClickListener { retryOnClick(runOnRetry, it) }
            } else {
                connectionErrorView.visibility = View.GONE
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds finalImageObjects in the arranged order and flags each image that needs a crop for
     * the product size. It refreshes each row, then continues with onNext, either directly or
     * after the crop dialog.
     */
    fun prepareCartImages(
        context: Context,
        finalImageObjects: ArrayList<ImageObject>,
        dragImageProvider: ArrangeableImageList,
        adapter: RecyclerView.Adapter<*>,
        product: Product,
        onNext: () -> Unit
    ) {
        // Save updated list of images in an array
        val imageCountAll = finalImageObjects.size
        // The list keeps its old size: exactly imageCountAll items are read back from
        // dragImageProvider by position.
        finalImageObjects.clear()
        for (i in 0 until imageCountAll) {
            finalImageObjects.add(dragImageProvider.getItem(i))
        }

        var cropMustBeDone = 0
        var imageCountToBeCropped = 0
        for (i in finalImageObjects) {
            val imagePosition = finalImageObjects.indexOf(i)
            val imageObject = dragImageProvider.getItem(imagePosition)
            // The flag is set on both the list object and the provider's item at the same
            // position, so the two agree before the dialog shows.
            if (i.mustCrop(product.width, product.height, i)) {
                i.isMustCrop = true
                imageObject.isMustCrop = true
                adapter.notifyItemChanged(finalImageObjects.indexOf(i))
                cropMustBeDone = 1
                ++imageCountToBeCropped
            } else {
                i.isMustCrop = false
                imageObject.isMustCrop = false
                adapter.notifyItemChanged(finalImageObjects.indexOf(i))
            }
        }
        // cropMustBeDone works as a flag and is 1 when at least one image needs a crop.
        // imageCountToBeCropped fills the count in the dialog text.
        if (cropMustBeDone == 1) {
            showCropConfirmDialog(context, product.cropPrice,
                context.getString(AppStrings.photosNeedCrop, imageCountToBeCropped),
                object : BooleanCallback {
                    override fun onResult(value: Boolean) {
                        // Apply the user's choice to the images that need a crop
                        for (finalImageObject in finalImageObjects) {
                            // Declining clears every flag, and accepting keeps only the flags set
                            // above. onNext runs only from the continue button, so closing the
                            // dialog any other way never calls it.
                            finalImageObject.isMustCrop = value && finalImageObject.isMustCrop
                        }
                        onNext()
                    }
                })
        } else {
            onNext()
        }
    }

    /**
     * Deletes the internal cache directory, the external Pictures files directory and the external
     * cache directory, each with its contents. The external files directory must be available,
     * since it is unwrapped with !!.
     */
    fun clearCacheFiles() {
        val cacheDir = context.getCacheDir()
        // Kotlin's deleteRecursively removes the directory itself as well as its contents.
        cacheDir.deleteRecursively()
        // Get the app's private files directory
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        deleteRecursively(dir!!.path)
        val externalCacheDir = context.getExternalCacheDir()
        if (externalCacheDir != null && externalCacheDir.exists()) {
            // The external cache is removed by a shell rm -r. exec returns without waiting for the
            // command, and an IOException when starting it is ignored.
            val cmd = "rm -r " + context.getExternalCacheDir()!!.path
            val runtime = Runtime.getRuntime()
            try {
                runtime.exec(cmd)
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Deletes depth first, removing children before their directory, because File.delete only
     * removes empty directories. Failed deletions are ignored.
     */
    private fun deleteRecursively(path: String) {
        val fileOrDirectory = File(path)
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()) deleteRecursively(child.path)
            fileOrDirectory.delete()
        } else {
            fileOrDirectory.delete()
        }
    }

    /**
     * Copies each entry into a Bundle as a Serializable under the same key.
     */
    fun toBundle(data: Map<String, Serializable>): Bundle {
        val bundle = Bundle()
        for (key in data.keys) {
            bundle.putSerializable(key, data[key])
        }
        return bundle
    }

    /**
     * Decodes bounds only, so no pixel memory is allocated. Index 0 holds the height and index 1
     * the width.
     */
    private fun readImageSize(imagePath: String?): IntArray {
        val imageSize = IntArray(2)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        imageSize[0] = options.outHeight
        imageSize[1] = options.outWidth
        return imageSize
    }

    /**
     * Each value comes from getString, so a key whose value is not a String maps to null.
     */
    fun bundleToMap(extras: Bundle): Map<String, String?> {
        val map: MutableMap<String, String?> = HashMap()
        for (key in extras.keySet()) {
            map[key] = extras.getString(key)
        }
        return map
    }

    /**
     * Rounds to one decimal place, half up, then parses the text back. Example: 1.77 formats as
     * "1.8" and returns 1.8f. Locale.US makes the decimal separator a dot, so toFloat can parse
     * the text whatever the device locale.
     */
    fun roundRatio(number: Float): Float {
        val symbols = DecimalFormatSymbols(Locale.US)
        val format = DecimalFormat("##.#", symbols)
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(number).toFloat()
    }

    /**
     * A row of the edit list (two columns, 4 dp padding a side): the canvas sized for one photo of
     * the product at its height/width ratio, as changeCanvasLayout does for a product without
     * canvas sizes. The photo keeps its place in the row's layout.
     */
    fun setupCanvasAndPhoto(product: Product, canvasView: View, photoView: View) {
        // Example: a 1080 px screen at density 3 gives 540 − 24 = 516 px wide. A product 1500 high
        // and 1000 wide then gives 516 × 1.5 = 774 px tall.
        canvasView.layoutParams.width = screenWidth / 2 - dpToPx(8)
        canvasView.layoutParams.height = (canvasView.layoutParams.width * product.height.toFloat() / product.width).toInt()
    }

    /**
     * Sizes a product preview's canvas and its cell, and returns unchanged when productCanvas is
     * null. Ordinary products get a share of the screen width by column count. The height follows
     * the product's height/width ratio when the canvas sizes are zero, or the canvas ratio
     * otherwise, with the cell scaled inside. Strip and poster products get a square canvas sized
     * from mWidth, frameBg and spacing.
     */
    fun changeCanvasLayout(
        product: Product, canvasView: View, cellView: View,
        onSidePadding: ((Int) -> Unit)? = null, mWidth: Int = 0, frameBg: Int = 0, spacing: Int = 0
    ) {
        if (product.productCanvas == null)
            return
        if (!product.isStrip && !product.isPoster) {
            if (product.productCanvas!!.canvasHeight == 0L || product.productCanvas!!.canvasWidth == 0L) {
                //Get aspect ratio of original canvas product
                val sourceAspectRatio =
                    product.height.toFloat() / product.width
                //Change layout parameters
                canvasView.layoutParams.width =
                    screenWidth / product.productCanvas!!.columnsCount
                // Example: a 1080 px screen with 3 columns gives 360 px. A height of 1500 over a
                // width of 1000 gives a ratio of 1.5, so the height is 540 px.
                if (sourceAspectRatio == 1f) {
                    canvasView.layoutParams.height = canvasView.layoutParams.width
                } else {
                    canvasView.layoutParams.height =
                        (canvasView.layoutParams.width * sourceAspectRatio).toInt()
                }

                //Change column margins
                if (!product.productCanvas!!.fitPhoto) {
                    // Without fitPhoto, the cell gets a 5 dp margin on every side.
                    val layoutParams: ViewGroup.MarginLayoutParams = cellView
                        .layoutParams as ViewGroup.MarginLayoutParams
                    val margin = dpToPx(5)
                    layoutParams.setMargins(margin, margin, margin, margin)
                    cellView.layoutParams = layoutParams
                }
                return
            }
            //Get canvas and cell dimensions of original canvas product
            val canvas_width = product.productCanvas!!.canvasWidth
            val canvas_height = product.productCanvas!!.canvasHeight
            val cell_width = product.productCanvas!!.cellWidth
            val cell_height = product.productCanvas!!.cellHeight
            val left_margin = product.productCanvas!!.leftMargin
            val top_margin = product.productCanvas!!.topMargin

            //Get aspect ratio of original canvas product
            val sourceAspectRatio =
                canvas_height.toFloat() / canvas_width

            //Change layout parameters
            val columnsCount =
                if (product.mainCategoryCode?.lowercase() == "calendar") 2 else product.productCanvas!!.columnsCount
            // Calendar products always use two columns, whatever columnsCount says. The category
            // code is compared in lower case.
            canvasView.layoutParams.width = screenWidth / columnsCount
            if (sourceAspectRatio == 1f) {
                canvasView.layoutParams.height = canvasView.layoutParams.width
            } else {
                canvasView.layoutParams.height =
                    (canvasView.layoutParams.width * sourceAspectRatio).toInt()
            }

            //Change column width and height
            if (cell_width == canvas_width) {
                cellView.layoutParams.width = canvasView.layoutParams.width
            } else {
                cellView.layoutParams.width =
                    (canvasView.layoutParams.width * cell_width / canvas_width).toInt()
            }

            // Example for both cell sides: a canvas of 1000 by 1500 source units is shown at 360
            // by 540 px, with a cell of 800 by 1200. The cell width is 360 × 800 / 1000 = 288 and
            // the height is 540 × 1200 / 1500 = 432. The products use Long arithmetic and are
            // truncated before toInt.
            if (cell_height == canvas_height) {
                cellView.layoutParams.height = canvasView.layoutParams.height
            } else {
                cellView.layoutParams.height =
                    (canvasView.layoutParams.height * cell_height / canvas_height).toInt()
            }

            //Change column margins
            if (!product.productCanvas!!.fitPhoto) {
                setCellMargins(
                    canvas_width,
                    cell_width,
                    left_margin,
                    canvasView,
                    cellView,
                    canvas_height,
                    cell_height,
                    top_margin
                )
            }
            return
        }
        // For strip and poster products, frameBg must be non-zero and spacing at least frameBg,
        // since spacing / frameBg is used as an integer divisor. Example: screen 1080, frameBg 3,
        // spacing 12 and mWidth 1200 give 360 first. Because 1200 < 1440, this becomes 1200 / 4 =
        // 300, and onSidePadding receives (1080 - 900) / 2 = 90 as side padding.
        var maxWidth: Int
        if (mWidth > screenWidth) {
            maxWidth = screenWidth / frameBg
            if (mWidth < (maxWidth * spacing) / frameBg) {
                maxWidth = mWidth / (spacing / frameBg)
                onSidePadding?.invoke((screenWidth - (maxWidth * frameBg)) / 2)
            }
        } else {
            // Example in this branch: with a 1080 px screen, mWidth 1000, frameBg 3 and spacing
            // 12, the width is 1000 / 4 = 250. Since 250 × 3 = 750 fits in 1080, 250 stays, and no
            // side padding is reported.
            maxWidth = mWidth / (spacing / frameBg)
            if (screenWidth < (maxWidth * frameBg)) {
                maxWidth = screenWidth / frameBg
            }
        }
        //Equalize width and height
        canvasView.layoutParams.width = maxWidth
        // Strip and poster canvases are square, with the height set equal to the width.
        canvasView.layoutParams.height = maxWidth

        //Get canvas and cell dimensions of original canvas product
        val canvas_width = product.productCanvas!!.canvasWidth
        // In this branch the margins are set whatever fitPhoto says, using the source canvas
        // proportions against the square.
        val cell_width = product.productCanvas!!.cellWidth
        val left_margin = product.productCanvas!!.leftMargin
        val canvas_height = product.productCanvas!!.canvasHeight
        val cell_height = product.productCanvas!!.cellHeight
        val top_margin = product.productCanvas!!.topMargin

        //Change column margins
        setCellMargins(
            canvas_width,
            cell_width,
            left_margin,
            canvasView,
            cellView,
            canvas_height,
            cell_height,
            top_margin
        )
    }

    /**
     * Sets the cell's margins from the source margins, scaled by the displayed canvas size over
     * the source canvas size. When a source margin equals the centered offset, the opposite side
     * gets the same value. Otherwise the opposite side gets whatever space is left after the cell
     * and the margin. leftMargin and topMargin must both be non-null, since both are unwrapped
     * with !!.
     */
    fun setCellMargins(
        canvasWidth: Long,
        cellWidth: Long,
        leftMargin: Int?,
        canvasView: View,
        cellView: View,
        canvasHeight: Long,
        cellHeight: Long,
        topMargin: Int?
    ) {
        val centeredLeft = (canvasWidth - cellWidth) / 2
        val leftMarginPx: Float
        val rightMarginPx: Float
        // Example: a canvas 1000 wide is shown at 360 px with an 800-wide cell, so the centered
        // offset is 100. A leftMargin of 100 gives 36 px on each side. A leftMargin of 50 gives 18
        // px on the left and (1000 − 850) / 1000 × 360 = 54 px on the right.
        if (centeredLeft != leftMargin!!.toLong()) {
            leftMarginPx = leftMargin.toFloat() / canvasWidth.toFloat() * canvasView.layoutParams.width
            rightMarginPx = (canvasWidth - (cellWidth + leftMargin)) / canvasWidth.toFloat() * canvasView.layoutParams.width
        } else {
            leftMarginPx = centeredLeft.toFloat() / canvasWidth * canvasView.layoutParams.width
            rightMarginPx = leftMarginPx
        }
        // The same rule applies vertically against the displayed height. The centered offset is a
        // Long division, so an odd difference rounds down before the comparison.
        val centeredTop = (canvasHeight - cellHeight) / 2
        val topMarginPx: Float
        val bottomMarginPx: Float
        if (!(topMargin != null && centeredTop == topMargin.toLong())) {
            val topRatio = if (topMargin != null) topMargin.toFloat() / canvasHeight else null
            topMarginPx = topRatio?.times(canvasView.layoutParams.height)!!
            bottomMarginPx = (canvasHeight - (cellHeight + topMargin!!)).toFloat() / canvasHeight * canvasView.layoutParams.height
        } else {
            topMarginPx = centeredTop.toFloat() / canvasHeight * canvasView.layoutParams.height
            bottomMarginPx = topMarginPx
        }
        val layoutParams: ViewGroup.MarginLayoutParams = cellView
            .layoutParams as ViewGroup.MarginLayoutParams
        // The pixel margins are truncated toward zero by toInt.
        layoutParams.setMargins(
            leftMarginPx.toInt(),
            topMarginPx.toInt(),
            rightMarginPx.toInt(),
            bottomMarginPx.toInt()
        )
        cellView.layoutParams = layoutParams
    }

    private fun dismissOnly(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    /**
     * The callback runs before dismiss, so it runs while the dialog is still showing.
     * dismissAndInvoke uses the opposite order.
     */
    private fun runOnNegativeAndDismiss(runnable: (() -> Unit)?, dialog: Dialog, it: View) {
        runnable?.invoke(); dialog.dismiss()
    }

    private fun runOnSecondaryAndDismiss(runnable: (() -> Unit)?, dialog: Dialog, it: View) {
        runnable?.invoke(); dialog.dismiss()
    }

    /**
     * Fades toGone out over 150 ms, then hides it and fades toVisible in at the default duration.
     */
    fun crossFade(toGone: View, toVisible: View) {
        toGone.animate()
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    toGone.visibility = View.GONE
                    // Alpha is reset to 1, so the view is opaque whenever it is made visible
                    // again.
                    toGone.alpha = 1f

                    toVisible.alpha = 0f
                    toVisible.visibility = View.VISIBLE
                    // setListener(null) clears any listener left on toVisible's animator, such as
                    // one from an earlier crossFade where it was toGone. That listener would
                    // otherwise hide toVisible when this fade ends.
                    toVisible.animate()
                        .alpha(1f)
                        .setListener(null)
                        .start()
                }
            })
            .setDuration(150)
            .start()
    }

    /**
     * Rebuilds ViewPump with one Calligraphy interceptor whose default font is fonts/ plus the
     * given name. This replaces the global setup, so only views inflated afterwards use the new
     * font.
     */
    fun setFontPath(font: String) {
        val calligraphyInterceptor = CalligraphyInterceptor(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/$font")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )
        ViewPump.init(
            ViewPump.builder().addInterceptor(calligraphyInterceptor).build()
        )
    }

    /**
     * Returns false and shows a snackbar when count is below minimumCount or above a non-zero
     * maximumCount, so a maximumCount of 0 means no upper limit. The product's flags pick the
     * message: exactly, at least or between. Example: with minimum 5 and maximum 0, a count of 3
     * fails and a count of 50 passes.
     */
    fun validateSelection(view: View, count: Int, product: Product): Boolean {
        return if (count < product.minimumCount || (product.maximumCount != 0 && count > product.maximumCount)) {
            if (product.userMustSelectExactly)
                showSnackbar(
                    view,
                    view.context.getString(AppStrings.selectExactly, product.minimumCount)
                )
            else if (product.userMustSelectOneToInfinite)
                showSnackbar(
                    view,
                    view.context.getString(AppStrings.selectAtLeast, product.minimumCount)
                )
            else
                showSnackbar(
                    view,
                    view.context.getString(
                        AppStrings.selectBetween,
                        product.minimumCount, product.maximumCount
                    )
                )
            false
        } else
            true
    }

    /**
     * Logs the named event with an empty parameter bundle.
     */
    fun logAnalyticsEvent(context: Context, event: String) {
        FirebaseAnalytics.getInstance(context)
            .logEvent(event, Bundle())
    }

    /**
     * Wraps each top-level menu title in a FamilyTypefaceSpan with the given typeface across the
     * whole text. Submenu titles get only a RelativeSizeSpan of 1.0, not the typeface.
     */
    fun applyFontToMenu(menu: Menu, typeface: Typeface) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            //for application font
            var title = SpannableString(menuItem.title)
            title.setSpan(FamilyTypefaceSpan("", typeface), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            menuItem.title = title
            //for aplying font to subMenu ...
            val subMenu = menuItem.subMenu
            if ((subMenu != null) && (subMenu.size() > 0)) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    val subTitle = SpannableString(subMenuItem.title)
                    subTitle.setSpan(
                        RelativeSizeSpan(1.0f),
                        0,
                        subTitle.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    subMenuItem.title = subTitle
                }
            }
        }
    }

    fun applyTabTypeface(tabLayout: TabLayout, typeface: Typeface) {
        // Relies on TabLayout's first child holding one ViewGroup per tab.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        // Only direct TextView children of each tab get the typeface. Views nested deeper are left
        // as they are.
        val tabsCount = tabStrip.childCount
        for (j in 0 until tabsCount) {
            val tab = tabStrip.getChildAt(j) as ViewGroup
            val tabChildCount = tab.childCount
            for (i in 0 until tabChildCount) {
                val tabViewChild = tab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(typeface, Typeface.NORMAL)
                }
            }
        }
    }

    /**
     * Wraps block in a DebouncedClickListener. As a member extension, it can only be called where
     * AppUtils is in scope as the receiver.
     */
    fun View.setDebouncedClickListener(block: () -> Unit) {
        setOnClickListener(DebouncedClickListener(block))
    }

    /**
     * Sends the add-to-cart request with the stored cart code, passing counts and flags as
     * strings. The result goes to AddCartCallback together with the product, caption and images.
     * cartItemCode must not be null, since it is unwrapped with !!.
     */
    fun addToCart(
        cartItemCode: String?,
        caption: String,
        imageCount: Int,
        minimumPrintCount: Int,
        activity: Activity,
        imageObjects: ArrayList<ImageObject>,
        product: Product
    ) {
        val userCartCode = AppPreferences.cartCode
        CartManager.addCartItem(
            activity,
            userCartCode,
            cartItemCode!!,
            imageCount.toString(),
            minimumPrintCount.toString(),
            product.portrait.toString(),
            product.isWhiteColorFrame.toString(),
            AddCartCallback(product, activity, caption, imageObjects)
        )
    }

    /**
     * Halves both sides until the shorter one is at most maxSize, then scales without filtering.
     * Example: 4000 by 3000 with maxSize 1000 becomes 2000 by 1500, then 1000 by 750, where 750
     * ends the loop. A bitmap already within maxSize is scaled to its own size.
     */
    fun downscaleBitmap(editedBitmapImage: Bitmap, maxSize: Int): Bitmap {
        var minSide = editedBitmapImage.width
        if (editedBitmapImage.width > editedBitmapImage.height) {
            minSide = editedBitmapImage.height
        }
        var newWidth = editedBitmapImage.width
        var newHeight = editedBitmapImage.height
        while (minSide > maxSize) {
            newHeight /= 2
            newWidth /= 2
            minSide = if (newWidth > newHeight) newHeight else newWidth
        }
        return Bitmap.createScaledBitmap(editedBitmapImage, newWidth, newHeight, false)
    }

    fun openRateApp() {
        launchRateIntent()
    }

    /**
     * Looks through the handlers of a market: URI for the store app's package. If it is found, the
     * intent targets that activity explicitly. If no handler belongs to that package, the store's
     * web page opens instead, using the shared context.
     */
    private fun launchRateIntent() {
        val packageName = context.getPackageName()
        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
        var marketFound = false
        val otherApps = context.packageManager.queryIntentActivities(rateIntent, 0)
        for (otherApp in otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName == "com.android.vending") {
                val otherAppActivity = otherApp.activityInfo
                val componentName = ComponentName(
                    otherAppActivity.applicationInfo.packageName,
                    otherAppActivity.name
                )
                // NEW_TASK is needed because startActivity is called on the shared context, which
                // may not be an Activity.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                rateIntent.component = componentName
                context.startActivity(rateIntent)
                marketFound = true
                break
            }
        }
        if (!marketFound) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            )
            context.startActivity(webIntent)
        }
    }

    /**
     * A missing url becomes an empty Uri. The dialog is dismissed afterwards only when isDismiss
     * is true.
     */
    private fun openButtonUrl(context: Context, popupMessage: PopupMessage, popupDialog: Dialog, it: View) {
        val openUrl = Intent(Intent.ACTION_VIEW)
        context.startActivity(
            openUrl.setData(
                Uri.parse(popupMessage.button?.url ?: "")
            )
        )
        if (popupMessage.isDismiss) {
            popupDialog.dismiss()
        }
    }

    private fun retryOnClick(runnable: () -> Unit, it: View) {
        runnable()
    }

    /**
     * Reports the checkbox state first, then dismisses.
     */
    private fun confirmCheckedDismiss(runnable: BooleanCallback?, switchSaveCrop: CheckBox, dialog: Dialog, it: View) {
        runnable?.onResult(switchSaveCrop.isChecked)
        dialog.dismiss()
    }

    private fun dismissDialogOnly(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    /**
     * Shared paint setup with antialiasing, round caps and fill-and-stroke style. The SRC transfer
     * mode makes each draw replace the destination pixels, alpha included, instead of blending, so
     * a transparent colour cuts a hole.
     */
    private fun createPaint(strokeWidth: Float, knobColor: Int): Paint {
        val knobPaint = Paint()
        knobPaint.color = knobColor
        knobPaint.style = Paint.Style.FILL_AND_STROKE
        knobPaint.strokeWidth = strokeWidth
        knobPaint.isAntiAlias = true
        knobPaint.strokeCap = Paint.Cap.ROUND
        knobPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        return knobPaint
    }

    /**
     * Draws circular wave
     */
    private fun drawCircleWave(
        editedBitmapImage: Bitmap,
        decibels: List<Float>,
        canvas: Canvas
    ) {
        //Create text paint
        val textPaint = createPaint(0f, Color.TRANSPARENT)
        textPaint.style = Paint.Style.FILL
        //Create circle paint
        val backgroundPaint = createPaint(0f, Color.WHITE)
        //Create center circle paint
        val centerCirclePaint = createPaint(3f, Color.WHITE)
        centerCirclePaint.style = Paint.Style.STROKE
        //create wave paint
        val wavePaint = createPaint(1f, Color.TRANSPARENT)
        // The wave is cut as transparent wedges into the white layer. Example: a 1000 by 800
        // bitmap gives circleRadius 200, so wedges start 210 px from the center, and their extra
        // length is scaled to at most 150 (200 − 50).
        val width = editedBitmapImage.width
        val height = editedBitmapImage.height
        //Center circle radius
        val circleRadius = (height.coerceAtMost(width) / 4).toFloat()
        //End Point of wave
        val centerEndPoint = circleRadius + 10
        val waveLength = 2
        // Keeps every step-th value, so no more than 360 samples remain. Example: 1000 values give
        // step = 3 and samples 0, 3, ..., 999, which is 334 wedges of about 1.08 degrees each.
        val step = decibels.size / 360 + 1
        val modList: MutableList<Float> = java.util.ArrayList()
        for (j in decibels.indices) {
            if (j % step == 0) modList.add(decibels[j])
        }
        val normalizedList =
            normalizeValues((modList), circleRadius - 50)
        // normalizeValues removes zeros from modList in place, so modList and normalizedList have
        // the same size here. Each value becomes a wedge of equal angle, starting at 3 o'clock and
        // going clockwise. Its radius is the scaled value plus centerEndPoint.
        for (y in modList.indices) {
            val centerX = width / waveLength.toFloat()
            val centerY = height / waveLength.toFloat()
            val oval =
                RectF(
                    centerX - (normalizedList[y] + centerEndPoint),
                    centerY - (normalizedList[y] + centerEndPoint),
                    centerX + (normalizedList[y] + centerEndPoint),
                    centerY + (normalizedList[y] + centerEndPoint)
                )
            val startAngle = (360f / modList.size) * y
            val sweepAngle = 360f / modList.size
            canvas.drawArc(oval, startAngle, sweepAngle, true, wavePaint)
        }
        val cX = (width / 2).toFloat()
        val cY = (height / 2).toFloat()
        // A white disc covers the inner end of every wedge. Ten white rings are then stroked 15 px
        // apart, starting at centerEndPoint + 15. Example: with circleRadius 200, the rings run
        // from 225 to 360 px.
        canvas.drawCircle(cX, cY, centerEndPoint, backgroundPaint)
        for (ring in 1..10) {
            canvas.drawCircle(cX, cY, centerEndPoint + (ring * 15).toFloat(), centerCirclePaint)
        }
        // The transparent SRC paint clears a central disc of circleRadius, so the photo shows
        // through the middle once the layers are combined.
        canvas.drawCircle(cX, cY, circleRadius, textPaint)
    }

    /**
     * Draws vertical bars centered on canvasHeight / 2. Each bar is cut 5 px wide in transparent
     * paint, with a white hairline at its right edge so neighbouring bars stay apart.
     */
    private fun drawBarWave(editedBitmapImage: Bitmap, decibels: List<Float>, canvas: Canvas) {
        val width = editedBitmapImage.width
        //Horizontal padding
        val padding = width * 5 / 100
        //Vertical center of the wave
        val height = canvasHeight / 2
        //Decibels wave width
        val waveWidth = 5
        val waveRightRight = 5
        //Sample values to fit them in canvas
        val indices = decibels.size / ((width - padding * 2) / waveWidth) + 1
        // Keeps every indices-th value. Example: a width of 1000 leaves 900 px after 50 px of
        // padding on each side, room for 180 bars. With 1000 values, indices is 1000 / 180 + 1 =
        // 6, so every 6th value is kept, 167 in all.
        val modList: MutableList<Float> = java.util.ArrayList()
        for (i in 0 until decibels.size) {
            if (i % indices == 0) {
                modList.add(decibels[i])
            }
        }
        // Centers the bars horizontally. Example: 167 bars of 5 px give (1000 − 835) / 2 = 82.5 px
        // on each side. The bar heights are then scaled to half the canvas minus this offset.
        val offsetSpace =
            (width - modList.size * waveWidth) / 2f
        var start = offsetSpace
        //Scale values to fit the available height
        val normalizedList =
            normalizeValues(modList, height - offsetSpace)

        //Create left line paint
        val centerLinePaint = createPaint(waveWidth.toFloat(), Color.TRANSPARENT)
        //Create gap line paint
        val gapLinePaint = createPaint(0f, Color.WHITE)
        for (item in normalizedList) {
            // Each bar spans its scaled value, half above and half below the center line.
            val startVertical = height.toFloat() + item / 2//Start Y
            val endVertical = height.toFloat() - item / 2//End Y
            //Draws left line
            canvas.drawLine(start, startVertical, start, endVertical, centerLinePaint)

            //Draws right line
            canvas.drawLine(
                start + waveRightRight,
                startVertical,
                start + waveRightRight,
                endVertical,
                gapLinePaint
            )
            start += waveWidth
        }
    }

    /**
     * Scales the values so that they fit the given resolution
     */
    private fun normalizeValues(
        frequencyValues: MutableList<Float>,
        mainResolution: Float
    ): List<Float> {
        //remove zero items
        val notZeroList: MutableList<Float> = java.util.ArrayList()
        // Zero values are removed from the caller's list in place. At least one non-zero value
        // must remain, since the maximum is unwrapped with !!.
        for (value in frequencyValues) {
            if (value != 0f) notZeroList.add(value)
        }
        frequencyValues.clear()
        frequencyValues.addAll(notZeroList)
        val resolution: Float = frequencyValues.maxOrNull()!!
        val convertGoal: Int
        val ratio: Float
        // The factor is the ratio between the largest value and the target, rounded to hundredths.
        // Values are divided by it when the maximum is larger than the target, and multiplied
        // otherwise. Example: a maximum of 300 with a target of 150 gives 2.00, so the top value
        // becomes 150. A maximum of 70 gives 2.142… rounded to 2.14, so the top value becomes
        // 149.8.
        if (resolution > mainResolution) {
            val convert = resolution / mainResolution
            convertGoal = (convert * 100.0).roundToInt()
            ratio = convertGoal / 100f
        } else {
            val convert = mainResolution / resolution
            convertGoal = (convert * 100.0).roundToInt()
            ratio = convertGoal / 100f
        }
        val convertAble: MutableList<Float> = java.util.ArrayList()
        for (value in frequencyValues) {
            if (resolution > mainResolution) {
                convertAble.add(value / ratio)
            } else {
                convertAble.add(value * ratio)
            }
        }
        return convertAble
    }

    /**
     * Generates a sound wave image on top of the given image
     *
     * @return path of created image
     */
    fun generateWaveImage(
        imagePath: String,
        amplitudes: List<Float>,
        soundWaveType: SoundWaveType,
        context: Context
    ): String {
        // The file must decode, since the result is unwrapped with !!. The wave layer gets the
        // same pixel size.
        val editedBitmapImage = decodeBitmap(imagePath)!!
        val bitmap = Bitmap.createBitmap(
            editedBitmapImage.width,
            editedBitmapImage.height,
            Bitmap.Config.ARGB_8888
        )
        // Must be set before drawBarWave runs, because it reads this value.
        canvasHeight = bitmap.height

        val canvas = Canvas(bitmap)
        // ADD over the fully transparent new bitmap leaves it opaque white. The wave paints then
        // cut transparent shapes into it.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.ADD)
        if (soundWaveType == SoundWaveType.CIRCLE) {
            drawCircleWave(bitmap, amplitudes, canvas)
        } else {
            drawBarWave(bitmap, amplitudes, canvas)
        }
        // The timestamp goes down to the second and uses the device's default locale. Two calls
        // within the same second write to the same path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(Date())
        val wavePath =
            context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).toString() + "/instachap/axot_" + timeStamp + ".png"
        // The file is stored under the app's external Music directory, and any missing parent
        // directories are created first.
        File(wavePath).parentFile?.mkdirs()
        saveBitmapAsPng(editedBitmapImage, bitmap, wavePath)
        return wavePath
    }

    /**
     * Inserts a comma before every third digit, counting from the right. Example: 1234567 reverses
     * to "7654321", gets commas at indices 3 and 6, and reverses back to "1,234,567". A null price
     * returns an empty string.
     */
    fun formatThousands(price: Long?): String {
        return try {
            //Add thousand separator to number
            val reversedNumber = (price ?: return "").toString().reversed()
            var result = ""
            for (index in reversedNumber.indices) {
                val digit = reversedNumber[index]
                result += if (index % 3 == 0 && index != 0) ",$digit" else digit
            }
            result.reversed()
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * Save edited wave image as png file
     */
    private fun saveBitmapAsPng(image: Bitmap, waveBitmap: Bitmap, filePath: String) {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(filePath)
            // The photo is drawn first and the wave layer over it, so the photo shows only where
            // the layer is transparent. The combined bitmap uses the photo's size and config.
            val combineBitmap =
                Bitmap.createBitmap(image.width, image.height, image.config)
            val canvas = Canvas(combineBitmap)
            canvas.drawBitmap(image, Matrix(), null)
            canvas.drawBitmap(waveBitmap, 0f, 0f, null)
            // PNG is lossless, so the quality value of 100 has no effect. An IOException is
            // printed, and the file may be left partly written.
            combineBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The stream is closed again in finally, which also covers the error path.
            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * inScaled false decodes at the file's own pixel size with no density scaling. Null comes back
     * if decoding fails or throws.
     */
    private fun decodeBitmap(path: String): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            options.inScaled = false
            return BitmapFactory.decodeFile(path, options)
        } catch (ex: Exception) {
        }
        return null
    }

    private fun dismissDialog(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    /**
     * The Runnable form used by showMessageDialog. The runnable runs before dismiss.
     */
    private fun runAndDismiss(runnable: Runnable?, dialog: Dialog, it: View) {
        runnable?.run(); dialog.dismiss()
    }

    private fun runOnClickAndDismiss(onClickCallback: (() -> Unit)?, popupDialog: Dialog, it: View) {
        onClickCallback?.invoke()
        popupDialog.dismiss()
    }

    private fun runOnPositiveAndDismiss(onClickCallback: (() -> Unit)?, popupDialog: Dialog, it: View) {
        onClickCallback?.invoke()
        popupDialog.dismiss()
    }

    /**
     * Dismisses first, so the dialog is already closed when runnable runs.
     */
    private fun dismissAndInvoke(dialog: Dialog, runnable: (() -> Unit)?, it: View) {
        dialog.dismiss()
        runnable?.invoke()
    }

    /**
     * Walks the three lists together. It shows the first target's hint and, when that hint ends,
     * calls itself on the remaining items, stopping once targets is empty. descriptions and
     * performClicks must be at least as long as targets. A random UUID in each usage id makes the
     * id differ on every call.
     */
    fun showTutorial(activity: Activity, targets: List<View>, descriptions: List<Int>, performClicks: List<Boolean>) {
        if (targets.isEmpty()) return
        MaterialIntroView.Builder(activity)
            .enableDotAnimation(true)
            .enableIcon(false)
            .performClick(performClicks[0])
            .setInfoText(activity.getString(descriptions[0]))
            .setTarget(targets[0])
            .setUsageId("HLP_intro_card" + targets[0].id + UUID.randomUUID())
            .setListener { showTutorialFrom(activity, targets, 0, descriptions, performClicks, it) }
            .show()
    }

    /**
     * Drops the items up to and including index, then starts again. showTutorial always passes
     * index 0, so each step removes one item.
     */
    private fun showTutorialFrom(activity: Activity, targets: List<View>, index: Int, descriptions: List<Int>, performClicks: List<Boolean>, tutorialId: String?) {
        showTutorial(activity, targets.subList(index + 1, targets.size), descriptions.subList(index + 1, descriptions.size), performClicks.subList(index + 1, performClicks.size))
    }

    /**
     * Click listener that ignores clicks arriving within 3 seconds of the last handled one.
     */
    class DebouncedClickListener(private val block: () -> Unit) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(view: View) {
            // Example: a click at 10000 ms is handled. One at 12000 ms is ignored (2000 < 3000)
            // and does not move the window, and one at 13000 ms is handled. lastClickTime starts
            // at 0 and the clock counts from boot, so the first click passes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 3000L) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()
            block()
        }
    }

    /** True when a user is logged in; otherwise opens the login screen and returns false. */
    fun requireLogin(activity: Activity): Boolean {
        // A non-empty stored userCode means a user is logged in. Otherwise LoginActivity starts
        // with is_login set to 1.
        if (AppPreferences.userCode.isNotEmpty()) return true
        activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("is_login", 1))
        return false
    }

    /** The drawer's action entry: rate the app. */
    fun performNavAction() = openRateApp()

    /** Runs before the home screen finishes on exit: stops the slider's pending step. */
    fun onAppExit() = stopAutoSlide()
}
