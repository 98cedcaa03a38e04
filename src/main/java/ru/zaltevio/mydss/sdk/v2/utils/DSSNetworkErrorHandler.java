package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * A callback that hears of network errors.
 */
public interface DSSNetworkErrorHandler extends DSSAnyCallback {
    void error(DSSNetworkError error);
}
