package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * A callback that hears of the SDK's own errors.
 */
public interface DSSErrorHandler extends DSSAnyCallback {
    void error(DSSError error);
}
