package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * A callback that hears of both the SDK's own errors and network errors.
 */
public interface DSSErrorsHandler extends DSSAnyCallback {
    void error(DSSError error);

    void error(DSSNetworkError error);
}
