/*
 * Opens SettingActivity against the stub server, picks entries in its currency and language grids
 * by their text, saves, and checks the stored preferences and the screen started next. entries
 * waits until the LoadSettingsValues reply has filled the adapter, then measures and lays out the
 * list at a fixed size so its child views exist to be read and tapped. The first test then opens a
 * second screen to see that the saved locale and selection hold and that new requests carry the
 * stored ids as headers. AppPreferences here is the INSTANCE object, imported under that name.
 */
package com.alvalin.instachap.controller.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences.INSTANCE as AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls.awaitTrue
import com.alvalin.instachap.controller.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J23: currency and language from LoadSettingsValues, saved, home restarted in the new locale. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test gets the server returned by its own
     * TestServer.start call.
     */
    private val server = TestServer.start()

    private fun open(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** The grid's entries once the settings arrived, laid out. */
    private fun SettingActivity.entries(listId: Int): List<TextView> {
        val list = findViewById<RecyclerView>(listId)
        awaitTrue { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out at exactly 1080 by 2000 pixels so the RecyclerView
        // creates child views. Only entries inside that area are returned, and each child must be
        // a TextView or the cast fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * first throws NoSuchElementException when no laid-out entry has exactly that text.
     */
    private fun SettingActivity.tap(listId: Int, title: String) = entries(listId).first { it.text == title }.performClick()

    @Test
    fun savingCurrencyAndLanguageRestartsHomeInTheNewLocale() {
        val activity = open()
        activity.tap(R.id.currencyListView, "Euro")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        activity.tap(R.id.languageListView, "English")
        activity.findViewById<View>(R.id.saveButton).performClick()

        // The ids stored for Euro and English are 2 and 1. The headers checked at the end must
        // carry these same numbers.
        assertEquals(2, AppPreferences.currencyId)
        assertEquals("Euro", AppPreferences.currencyTitle)
        assertEquals(1, AppPreferences.languageId)
        assertEquals("en", AppPreferences.localeName)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The flag is tested by masking, so other flags on the home intent do not matter.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // Screens started from now on are in English, and requests carry the new headers.
        val next = open()
        assertEquals("en", next.resources.configuration.locales[0].language)
        // Exactly one currency entry, Euro, must show the selected background on the reopened
        // screen.
        assertEquals(listOf("Euro"), next.entries(R.id.currencyListView).filter { it.isSelectedEntry() }.map { it.text })
        val request = server.lastRequest("api/support/LoadSettingsValues")!!
        assertEquals("1", request.header("Language"))
        assertEquals("2", request.header("Currency"))
    }

    @Test
    fun keepingTheLanguageStoresTheCurrencyAndCloses() {
        val activity = open()
        activity.tap(R.id.currencyListView, "US Dollar")
        activity.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, AppPreferences.currencyId)
        assertEquals("US Dollar", AppPreferences.currencyTitle)
        // The language stays at id 3 with locale fa, so saving starts no home screen and only
        // closes this one.
        assertEquals(3, AppPreferences.languageId)
        assertEquals("fa", AppPreferences.localeName)
    }

    /**
     * An entry counts as selected when its background is a ColorDrawable of dictionary_selected.
     * Any other kind of background fails the cast.
     */
    private fun TextView.isSelectedEntry() =
        (background as android.graphics.drawable.ColorDrawable).color == context.getColor(R.color.dictionary_selected)
}
