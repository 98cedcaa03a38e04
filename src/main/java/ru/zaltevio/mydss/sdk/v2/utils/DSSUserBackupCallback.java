/*
 * Receives a user backup as a string, or an SDK error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSUserBackupCallback extends DSSErrorHandler {
    void success(String backup);
}
