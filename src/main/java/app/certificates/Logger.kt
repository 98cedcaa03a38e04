/*
 * Writes log lines to logcat, all under APP_TAG. Each level method and each short alias ends in
 * write with its Log priority. write prefixes the caller's class and the tag, and appends the
 * throwable's stack trace. The top-level extension functions pass their receiver as the caller, so
 * a class can log with just a tag and a message. defaultOptions gives the SDK's mask for its own
 * logging.
 */
package app.certificates

import android.util.Log
import ru.zaltevio.mydss.sdk.v2.MyDss

/**
 * The app's logging facade. Every line goes to logcat under the app tag (the one BaseApp's log capture keeps at
 * debug level), prefixed with the caller's class and the given tag. Several names stand for each level.
 */
object Logger {
    /**
     * One fixed tag for every line, so filtering logcat by it shows all app output.
     */
    const val APP_TAG = "MYDSS-APP2"

    /** The SDK's log level mask for MyDss.init: debug and above, as the app's log capture keeps the SDK's tag. */
    @JvmStatic
    fun defaultOptions(): Int = MyDss.DSS_LOG_DEBUG

    @JvmStatic
    fun write(priority: Int, caller: Any?, tag: String?, message: String?, t: Throwable? = null) {
        // An anonymous class has an empty simple name, so its full name is used instead. A null
        // caller gives no prefix.
        val source = caller?.let { it::class.java.simpleName.ifEmpty { it::class.java.name } }
        // For caller MainActivity, tag "net" and message "up", this gives "MainActivity net: up".
        // For a null caller, tag and message it gives ": ".
        val text = listOfNotNull(source, tag).joinToString(" ") + ": " + (message ?: "")
        // The stack trace goes on the lines after the message, inside the same logcat entry.
        Log.println(priority, APP_TAG, if (t == null) text else text + "\n" + Log.getStackTraceString(t))
    }

    fun verbose(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = write(Log.VERBOSE, caller, tag, message, t)
    fun debug(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = write(Log.DEBUG, caller, tag, message, t)
    fun info(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = write(Log.INFO, caller, tag, message, t)
    fun warn(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = write(Log.WARN, caller, tag, message, t)
    fun error(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = write(Log.ERROR, caller, tag, message, t)

    /**
     * The aliases map to levels as follows: d and log to debug, i, f and notice to info, the
     * warning names to warn, and e, c, logError and logException to error.
     */
    fun d(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = debug(caller, tag, message, t)
    fun d(caller: Any?, tag: String?, msg: String?) = debug(caller, tag, msg)
    fun log(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = debug(caller, tag, message, t)
    fun i(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = info(caller, tag, message, t)
    fun f(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = info(caller, tag, message, t)
    fun notice(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = info(caller, tag, message, t)
    fun warning(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = warn(caller, tag, message, t)
    fun logWarning(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = warn(caller, tag, message, t)
    fun e(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = error(caller, tag, message, t)
    fun c(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = error(caller, tag, message, t)
    fun logError(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = error(caller, tag, message, t)
    fun logException(caller: Any?, tag: String? = null, message: String? = null, t: Throwable? = null) = error(caller, tag, message, t)
}

fun Any.log(tag: String? = null, message: String? = null) = Logger.debug(this, tag, message)
/**
 * Any.log(tag, message) compiles to a static method with the same JVM signature, so this one needs
 * its own JVM name.
 */
@JvmName("logWithCaller")
fun log(caller: Any?, tag: String?, message: String?) = Logger.debug(caller, tag, message)
/**
 * Each extension's name picks its level: ld, logd and logDebug debug; logf and info info; warning
 * and logWarning warn; error, logError and le error.
 */
fun Any.logd(tag: String?, message: String?) = Logger.debug(this, tag, message)
fun Any.ld(tag: String?, message: String?) = Logger.debug(this, tag, message)
fun Any.logDebug(tag: String?, message: String?) = Logger.debug(this, tag, message)
fun Any.logf(tag: String?, message: String?) = Logger.info(this, tag, message)
fun Any.info(tag: String?, message: String?) = Logger.info(this, tag, message)
fun Any.warning(tag: String?, message: String?, t: Throwable? = null) = Logger.warn(this, tag, message, t)
fun Any.logWarning(tag: String?, message: String?, t: Throwable? = null) = Logger.warn(this, tag, message, t)
fun Any.error(tag: String?, message: String?, t: Throwable? = null) = Logger.error(this, tag, message, t)
fun Any.logError(tag: String?, message: String?, t: Throwable? = null) = Logger.error(this, tag, message, t)
fun Any.le(tag: String?, message: String?, t: Throwable? = null) = Logger.error(this, tag, message, t)
