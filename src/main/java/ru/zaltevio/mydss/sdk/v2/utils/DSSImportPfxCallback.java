/*
 * Hears that a PFX import succeeded, or of an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSImportPfxCallback extends DSSErrorsHandler {
    void success();
}
