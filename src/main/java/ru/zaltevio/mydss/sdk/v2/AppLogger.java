/*
 * Routes SDK log calls through a replaceable AlternativeLogger and filters each call against a
 * bitmask level. Every helper prefixes the message with the bracketed context and sends it under
 * the fixed tag MYDSS-SDK2. The static block points both logger and defaultLogger at an instance
 * that forwards to android.util.Log. The level field starts at 0, so nothing is logged until
 * setLevel is called with one of the LOG_ constants or another mask.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.util.Log;

import ru.zaltevio.mydss.sdk.v2.utils.AlternativeLogger;

final class AppLogger {
    /**
     * debug (<code>15 / 1111</code>) · info (<code>7 / 0111</code>) · warning (<code>3 / 0011</code>) · error (<code>1 / 0001</code>)
     */
    private static int level;

    protected static int getLevel() {
        return level;
    }

    protected static void setLevel(int level) {
        AppLogger.level = level;
    }

    /**
     * Callers may replace this; defaultLogger keeps the Log-backed instance so it can be put back.
     */
    protected static AlternativeLogger logger;

    protected static void logDebug(String context, String message) {
        if ((level & LOG_DEBUG) == LOG_DEBUG)
            logger.d("MYDSS-SDK2", "[" + context + "] " + message);
    }

    protected static void logDebugException(String context, String message, Throwable t) {
        if ((level & LOG_DEBUG) == LOG_DEBUG)
            logger.d("MYDSS-SDK2", "[" + context + "] " + message, t);
    }

    protected static void logError(String context, String message) {
        if ((level & LOG_ERROR) == LOG_ERROR)
            logger.e("MYDSS-SDK2", "[" + context + "] " + message);
    }

    protected static void logErrorException(String context, String message, Throwable t) {
        if ((level & LOG_ERROR) == LOG_ERROR)
            logger.e("MYDSS-SDK2", "[" + context + "] " + message, t);
    }

    protected static void logInfo(String context, String message) {
        if ((level & LOG_INFO) == LOG_INFO)
            logger.i("MYDSS-SDK2", "[" + context + "] " + message);
    }

    protected static void logWarnException(String context, String message, Throwable t) {
        if ((level & LOG_WARN) == LOG_WARN)
            logger.w("MYDSS-SDK2", "[" + context + "] " + message, t);
    }

    /**
     * Filtered at debug level and written in the form "[context] -- Invoked: method".
     */
    protected static void logInvoked(String context, String method) {
        if ((level & LOG_DEBUG) == LOG_DEBUG)
            logger.d("MYDSS-SDK2", "[" + context + "] -- Invoked: " + method);
    }

    /**
     * Verbose needs all five bits (31), so a level of LOG_DEBUG (15) does not let it through.
     */
    protected static void logVerbose(String context, String message) {
        if ((level & LOG_VERBOSE) == LOG_VERBOSE)
            logger.v("MYDSS-SDK2", "[" + context + "] " + message);
    }

    protected static void logWarn(String context, String message) {
        if ((level & LOG_WARN) == LOG_WARN)
            logger.w("MYDSS-SDK2", "[" + context + "] " + message);
    }

    /**
     * Each constant includes the bits of the ones below it, which makes the levels nested: warn is
     * 1|2 = 3, info is 1|3|4 = 7, debug is 1|3|7|8 = 15. They are compile-time constants, so
     * declaring them after the methods that test them does not change their values.
     */
    private static final int LOG_ERROR = 1;
    private static final int LOG_WARN = LOG_ERROR | 2;
    protected static final int LOG_VERBOSE = 31;
    protected static final int LOG_INFO = LOG_ERROR | LOG_WARN | 4;
    protected static final int LOG_DEBUG = LOG_ERROR | LOG_WARN | LOG_INFO | 8;

    protected static AlternativeLogger defaultLogger;

    static {
        // The chained assignment gives both fields the same instance. Each method forwards tag,
        // message and throwable unchanged and returns Log's result.
        defaultLogger = logger = new AlternativeLogger() {
            @Override
            public int d(String tag, String message) {
                return Log.d(tag, message);
            }

            @Override
            public int e(String tag, String message) {
                return Log.e(tag, message);
            }

            @Override
            public int i(String tag, String message) {
                return Log.i(tag, message);
            }

            @Override
            public int v(String tag, String message) {
                return Log.v(tag, message);
            }

            @Override
            public int w(String tag, String message) {
                return Log.w(tag, message);
            }

            @Override
            public int d(String tag, String message, Throwable t) {
                return Log.d(tag, message, t);
            }

            @Override
            public int e(String tag, String message, Throwable t) {
                return Log.e(tag, message, t);
            }

            @Override
            public int i(String tag, String message, Throwable t) {
                return Log.i(tag, message, t);
            }

            @Override
            public int v(String tag, String message, Throwable t) {
                return Log.v(tag, message, t);
            }

            @Override
            public int w(String tag, String message, Throwable t) {
                return Log.w(tag, message, t);
            }
        };
    }
}
