/*
 * Hears that a PFX export succeeded, or of an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSExportPfxCallback extends DSSErrorsHandler {
    void success();
}
