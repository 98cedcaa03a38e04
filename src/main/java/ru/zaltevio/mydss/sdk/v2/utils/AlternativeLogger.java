package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * A logger the app can put in place of the SDK's built-in one (MyDss.setAlternativeLogger): the level methods of
 * android.util.Log, with and without a throwable.
 */
public interface AlternativeLogger {
    int d(String tag, String message);

    int d(String tag, String message, Throwable throwable);

    int e(String tag, String message);

    int e(String tag, String message, Throwable throwable);

    int i(String tag, String message);

    int i(String tag, String message, Throwable throwable);

    int v(String tag, String message);

    int v(String tag, String message, Throwable throwable);

    int w(String tag, String message);

    int w(String tag, String message, Throwable throwable);
}
