/*
 * Hears that a PFX deletion succeeded, or of an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSDeletePfxCallback extends DSSErrorsHandler {
    void success();
}
