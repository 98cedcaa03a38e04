package ru.zaltevio.mydss.sdk.v2;

import androidx.annotation.Nullable;

/**
 * A keys source (a card) that takes a PUK code when its keys are made.
 */
public interface KeysSourcePukInitializable {
    String getPuk();

    void setPuk(@Nullable String puk);
}
