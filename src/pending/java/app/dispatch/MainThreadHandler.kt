/*
 * Creates the main-thread dispatcher once, when the object is initialized, from an asynchronous
 * main-looper Handler, and provides createHandler, which chooses how to build an async Handler for
 * the running API level.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandler {

    @JvmField
    val mainDispatcher: MainDispatcherBase? = runCatching {
        val mainHandler = createHandler(Looper.getMainLooper(), true)
        HandlerDispatcher(mainHandler)
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // From API 28 the static createAsync is called reflectively; older versions try the
            // three-argument constructor with an async flag and fall back to a plain synchronous
            // Handler when it isn't found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java,
                ).invoke(null, looper) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType,
                    )
                    constructor.newInstance(looper, null, true)
                } catch (_: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
