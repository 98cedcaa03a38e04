/*
 * Receives PFX content as raw bytes on success, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSPfxNetworkCallback extends DSSNetworkErrorHandler {
    void success(byte[] pfx);
}
