package ru.zaltevio.mydss.sdk.v2;

/**
 * A keys source whose keys open with a PIN code.
 */
public interface KeysSourcePinAccessible {
    String getPin();
}
