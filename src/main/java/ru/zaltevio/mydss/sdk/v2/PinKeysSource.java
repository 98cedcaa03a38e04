/*
 * Wraps a caller-supplied PIN and always reports the local instance as its key source identifier.
 */
package ru.zaltevio.mydss.sdk.v2;

final class PinKeysSource implements
        KeysSource,
        KeysSourcePinAccessible
{

    private final String pin;

    public PinKeysSource(String pin) {
        this.pin = pin;
    }

    @Override
    public KeysSourceIdentifier getIdentifier() {
        return KeysSourceIdentifier.localInstance;
    }

    @Override
    public String getPin() {
        return pin;
    }
}
