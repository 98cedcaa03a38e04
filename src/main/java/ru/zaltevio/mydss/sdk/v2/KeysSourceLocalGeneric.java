package ru.zaltevio.mydss.sdk.v2;

/**
 * The phone's own keys, opened with a PIN derived from the user.
 */
public final class KeysSourceLocalGeneric implements KeysSource {
    @Override
    public KeysSourceIdentifier getIdentifier() {
        return KeysSourceIdentifier.localGeneric;
    }
}
