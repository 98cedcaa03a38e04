package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSDeletePfxCallback extends DSSErrorHandler {
    void success();
}
