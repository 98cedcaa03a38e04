package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.Appearance;
import ru.zaltevio.mydss.sdk.v2.MyDss;

/**
 * Hears how MyDss.init ends: the SDK's look is ready first, then success or an error.
 */
public interface DSSInitCallback extends DSSErrorHandler {
    void success(MyDss myDss);

    void onAppearanceReady(Appearance appearance);
}
