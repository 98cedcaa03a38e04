/*
 * Hears that a network request succeeded with no result, or its network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSNetworkCallback extends DSSNetworkErrorHandler {
    void success();
}
