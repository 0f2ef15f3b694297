package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Null when building the main-thread dispatcher throws, because runCatching swallows the
     * failure; callers must handle a missing dispatcher.
     */
    @JvmField
    val mainDispatcher: HandlerDispatcher? = runCatching {
        HandlerDispatcherImpl(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // API 28+ calls createAsync by reflection. Older versions try the three-argument
            // constructor and fall back to a plain synchronous Handler if it is absent.
            if (Build.VERSION.SDK_INT >= 28) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(looper, null, true)
                } catch (t: NoSuchMethodException) {
                    // Async handler does not available here
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }

}
