package com.alvalin.instachap.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import com.alvalin.instachap.R
import com.alvalin.instachap.TestServer
import com.alvalin.instachap.controller.StubCalls
import com.alvalin.instachap.controller.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared steps of the home-area tests: the stub server, waiting for replies, a signed-in user. */
internal object HomeFixture {
    val server get() = TestServer.start()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until [done] holds (network replies arrive on OkHttp threads). */
    fun waitFor(what: String, done: () -> Boolean) = StubCalls.awaitTrue(done)

    /** Lets replies still on their way to screens of earlier tests arrive first. */
    private fun quiet() = repeat(15) { idle(); Thread.sleep(20) }

    /** Signs [mobile] up on the stub, optionally with gift cards in its cart; the app's logged-in user. */
    fun signIn(mobile: String, giftCards: Int = 0): String {
        quiet()
        val user = StubCalls.signUp(server, mobile)
        if (giftCards > 0) {
            val cart = StubCalls.post(server, "api/cart/getCartCode", StubCalls.json("UserCode", user))["CartCode"].asString
            StubCalls.post(server, "api/cart/addCartItem?CartCode=$cart&pCode=giftcard&ItemCount=$giftCards&picCount=0")
        }
        AppPreferences.INSTANCE.setUserCode(user)
        return user
    }

    /** Launches the home screen and waits for the server's categories. */
    fun home(): MainActivity {
        server
        quiet()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("categories") { (home.findViewById<RecyclerView>(R.id.category_list).adapter?.itemCount ?: 0) > 0 }
        return home
    }

    /** The started activities so far, oldest first (consumes them). */
    fun started(): List<Intent> {
        val app = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
        return generateSequence { app.nextStartedActivity }.toList()
    }

    fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }
}
