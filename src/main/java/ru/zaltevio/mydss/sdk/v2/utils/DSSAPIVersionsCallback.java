/*
 * Receives the version strings a request returned, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSAPIVersionsCallback extends DSSNetworkErrorHandler {
    void success(String[] versions);
}
