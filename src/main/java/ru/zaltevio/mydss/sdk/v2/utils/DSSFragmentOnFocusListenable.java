package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * A screen part that hears when its window gains or loses focus.
 */
public interface DSSFragmentOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
