/*
 * Runs the app's start path as a Robolectric test. The stub API server is started first, and then
 * MainActivity goes through its full setup lifecycle. The main looper is pumped until the category
 * list has items. The test then prints what the home screen shows and renders the window's decor
 * view into a PNG under target. The fixed 360x640 dp xhdpi qualifiers and native graphics mode
 * make the drawing produce a real bitmap of a known size.
 */
package com.alvalin.instachap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.alvalin.instachap.controller.main.MainActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start (README "Start"): `mvn -B -o test -Dtest=StartApp`. Starts the stub API server, lets
 * Robolectric create the app (InstaChap) and launch MainActivity, waits until the home screen shows
 * the server's categories, prints what it shows and saves target/start-home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Started before the activity, so the API host setting already points at the stub when
        // MainActivity sends its first requests.
        val server = TestServer.start()
        val app = ApplicationProvider.getApplicationContext<InstaChap>()
        println("App ${app.javaClass.name}, API ${server.baseUrl()}")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.category_list)
        // Robolectric's main looper runs posted replies only when idle() is called. The loop pumps
        // it every 50 ms and gives up after 15 s, which leaves the assertion below to fail on an
        // empty list.
        val deadline = System.currentTimeMillis() + 15_000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // About 40 more rounds of 50 ms, roughly two seconds, so that image loads can land before
        // the screenshot is taken.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } // pictures
        val count = list.adapter?.itemCount ?: 0
        assertTrue("the home screen shows no categories", count > 0)
        println("Home screen (${home.javaClass.simpleName}):")
        // childCount counts only laid-out rows, so this prints the visible categories, which can
        // be fewer than the adapter's count.
        for (i in 0 until list.childCount) {
            println("  category: " + list.getChildAt(i).findViewById<TextView>(R.id.categoryName).text)
        }
        val banners = home.findViewById<ViewPager>(R.id.banner_pager)
        println("  banners: ${banners.adapter?.count ?: 0}, visible: ${banners.visibility == View.VISIBLE}")
        val menu = home.findViewById<NavigationView>(R.id.mainNavigationView).menu
        println("  drawer: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title })
        // Peek leaves the intent queued; the line prints null when the home screen started
        // nothing.
        println("  next screen asked for: " + shadowOf(home).peekNextStartedActivity()?.component?.shortClassName)
        val root = home.window.decorView
        // Needs a laid-out decor view, because createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-home.png")
        // PNG is lossless, so the quality value of 100 has no effect. The target directory must
        // exist, or the stream throws.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
