/*
 * Receives a key-info backup as a string, or an SDK error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSKeyInfoBackupCallback extends DSSErrorHandler {
    void success(String backup);
}
