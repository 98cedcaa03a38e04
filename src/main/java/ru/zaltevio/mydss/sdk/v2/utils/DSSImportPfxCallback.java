package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSImportPfxCallback extends DSSErrorHandler {
    void success();
}
