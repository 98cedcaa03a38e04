package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler as CoroutineErrorHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class PreHandlerExceptionHandler :
    CoroutineErrorHandler,
    AbstractCoroutineContextElement(CoroutineErrorHandler.Key) {

    /**
     * This cache is used to optimize subsequent invocations.
     * Value of the field will become `Method? = null` if method wasn't found,
     * or `Method` if the method was successfully looked up.
     */
    @Volatile
    private var _preHandler: Any? = this

    private fun findPreHandler(): Method? {
        val cache = _preHandler
        // `this` marks "not looked up yet". After the first call the field holds a Method or null,
        // so a failed lookup is never retried.
        if (cache !== this) return cache as Method?

        val result = try {
            val method: Method =
                Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            /*
             * 'java.lang.Thread.getUncaughtExceptionPreHandler()'
             *  is a public static function of 'java.lang.Thread'
             */
            if (!Modifier.isPublic(method.modifiers) || !Modifier.isStatic(method.modifiers)) null
            else method
        } catch (t: Throwable) {
            null // Not found
        }
        // Concurrent first calls may each do the lookup, but they store the same result, so the
        // race only repeats work.
        _preHandler = result
        return result
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The pre-handler is only consulted on API 26 and 27
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.P) {
            val method = findPreHandler()
            // A null or non-handler return makes this step a no-op.
            val preHandler = method?.invoke(null) as? Thread.UncaughtExceptionHandler
            preHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
