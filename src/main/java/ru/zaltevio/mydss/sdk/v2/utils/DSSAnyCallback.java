package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.AsyncTask;

/**
 * The root of the SDK's callbacks. A call that runs as a cancellable network task hands its task over first.
 */
public interface DSSAnyCallback {
    default void onTaskCreated(AsyncTask task) {
    }
}
