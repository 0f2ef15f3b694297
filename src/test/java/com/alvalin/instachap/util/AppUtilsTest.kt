/*
 * Robolectric tests that fix the behaviour of AppUtils' validators, formatters, dialogs and file
 * helpers, and of ImageDownloadTask. A resumed BaseActivity serves as the context for dialogs and
 * for the cache and external folders. Dialogs are read through ShadowDialog and driven by clicking
 * their views. The download test fetches from the local TestServer and pumps the main looper until
 * the task reports.
 */
package com.alvalin.instachap.util

import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import app.util.AppUtils
import app.util.BooleanCallback
import app.util.ImageDownloadTask
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.model.SoundWaveType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** AppUtils' validators, formatters, dialogs and file helpers, and the image download task. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // setup() carries the activity through create, start and resume, so it can show dialogs
        // straight away.
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    }

    @Test
    fun validators() {
        // An empty string passes, while an address without its domain part fails.
        assertTrue(AppUtils.isValidEmail(""))
        assertTrue(AppUtils.isValidEmail("ali@example.com"))
        assertFalse(AppUtils.isValidEmail("ali@"))

        assertTrue(AppUtils.isValidNationalId("1234567891"))
        assertTrue(AppUtils.isValidNationalId("0000000000"))
        // This number differs from the accepted 1234567891 only in its last digit, so the check is
        // more than "ten digits". Nine digits, or a letter among the ten, also fail.
        assertFalse(AppUtils.isValidNationalId("1234567890"))
        assertFalse(AppUtils.isValidNationalId("123456789"))
        assertFalse(AppUtils.isValidNationalId("12345a7891"))

        // Only the eleven-digit form with a leading 0 passes; the same number without the 0, or
        // written with +98, fails.
        assertTrue(AppUtils.isValidPhoneNumber("09123456789"))
        assertFalse(AppUtils.isValidPhoneNumber("9123456789"))
        assertFalse(AppUtils.isValidPhoneNumber("+989123456789"))
    }

    @Test
    fun formatters() {
        assertEquals("1,234,567", AppUtils.formatThousands(1234567))
        assertEquals("100", AppUtils.formatThousands(100))
        assertEquals("100,000", AppUtils.formatThousands(100000))
        // Ratios round to one decimal place: 2.25 goes up to 2.3, 0.6667 to 0.7, and 1.5 stays as
        // it is.
        assertEquals(2.3f, AppUtils.roundRatio(2.25f))
        assertEquals(0.7f, AppUtils.roundRatio(0.6667f))
        assertEquals(1.5f, AppUtils.roundRatio(1.5f))
    }

    @Test
    fun cropConfirmDialogPassesTheCheckboxStateAndRelabelsTheButton() {
        var paid: Boolean? = null
        AppUtils.showCropConfirmDialog(activity, 500, "3 photos", object : BooleanCallback {
            override fun onResult(value: Boolean) {
                paid = value
            }
        })
        val dialog = ShadowDialog.getLatestDialog()
        val checkBox = dialog.findViewById<CheckBox>(R.id.chkSaveCrop)
        val button = dialog.findViewById<TextView>(R.id.btnPrimary)
        assertEquals("3 photos", dialog.findViewById<TextView>(R.id.txtMessage).text.toString())
        // The checkbox label is the cropPrice string filled with 500, followed by a fixed currency
        // suffix.
        assertEquals(activity.getString(R.string.cropPrice, 500) + "تومان", checkBox.text.toString())

        // Checking the box relabels the primary button to cropAndContinue. Pressing it then hands
        // true to the callback and closes the dialog.
        checkBox.isChecked = true
        assertEquals(activity.getString(R.string.cropAndContinue), button.text.toString())
        button.performClick()
        assertEquals(true, paid)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun twoButtonDialogRunsTheCallbackOfTheButtonPressed() {
        val pressed = mutableListOf<String>()
        AppUtils.showTwoButtonDialog(activity, R.string.resetChangesQuestion, true, false, { pressed += "left" }, { pressed += "right" })
        val dialog = ShadowDialog.getLatestDialog()
        // With these two flags the option checkbox is visible. Pressing the right button runs only
        // the right callback and closes the dialog.
        assertEquals(android.view.View.VISIBLE, dialog.findViewById<CheckBox>(R.id.chkOption).visibility)
        dialog.findViewById<TextView>(R.id.btnRight).performClick()
        assertEquals(listOf("right"), pressed)
        assertFalse(dialog.isShowing)

        AppUtils.showConfirmDialog(activity, R.string.resetChangesQuestion) { pressed += "confirmed" }
        val confirm = ShadowDialog.getLatestDialog()
        // The confirm dialog keeps the checkbox's space but hides it. Pressing its left button
        // leaves the list unchanged, so that button does not run the confirm action.
        assertEquals(android.view.View.INVISIBLE, confirm.findViewById<CheckBox>(R.id.chkOption).visibility)
        confirm.findViewById<TextView>(R.id.btnLeft).performClick()
        assertEquals(listOf("right"), pressed)
    }

    @Test
    fun waveImageIsWrittenIntoItsOwnFolder() {
        val photo = File(activity.cacheDir, "photo.png")
        FileOutputStream(photo).use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Deleting the output folder first shows that generateWaveImage creates the folder itself.
        File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC), "instachap").deleteRecursively()

        // 500 bar heights cycle from 1 to 50: index 0 gives 1, index 49 gives 50, and index 50
        // gives 1 again.
        val path = AppUtils.generateWaveImage(photo.path, List(500) { (it % 50 + 1).toFloat() }, SoundWaveType.BARS, activity)

        assertTrue(path, File(path).isFile)
        assertTrue(path.contains("/instachap/axot_"))
    }

    @Test
    fun aFailedCopyKeepsTheSource() {
        val source = File(activity.cacheDir, "photo.jpg").apply { writeText("photo") }
        val folder = File(activity.cacheDir, "photos").apply { mkdirs() }

        // The target is an existing folder, so the copy throws IOException, and the source must
        // still hold its text afterwards.
        assertThrows(IOException::class.java) { AppUtils.copyFile(source, folder) }
        assertEquals("photo", source.readText())
    }

    @Test
    fun downloadTaskRunsWithoutParametersAndFillsThePathMap() {
        val url = TestServer.start().baseUrl() + "images/sample.png?w=20&h=10"
        val paths = HashMap<Int, String>()
        var failed: Boolean? = null

        // CropActivity starts it this way, with no execute parameters.
        ImageDownloadTask(arrayListOf(url), paths, activity, true) { failed = it }
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // The loop pumps the main looper, where AsyncTask delivers its result, every 10 ms for at
        // most 10 s, until the callback has set failed.
        val end = System.currentTimeMillis() + 10_000
        while (failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Success means failed is false and key 0 of the map points to a non-empty file inside the
        // downloaded folder.
        assertEquals(false, failed)
        assertTrue(File(paths[0]!!).length() > 0)
        assertTrue(paths[0]!!.contains("/instachap/downloaded/"))
    }
}
