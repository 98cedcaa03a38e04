package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * Hears of a download's progress.
 */
public interface DSSDocumentDataReceiver extends DSSAnyCallback {
    default void onSomeBytesDownloaded(int receivedBytes, int fullFileSize) {
    }
}
