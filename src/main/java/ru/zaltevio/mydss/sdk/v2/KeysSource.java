package ru.zaltevio.mydss.sdk.v2;

/**
 * Where the private key of an operation or a new key pair lives (the phone, a card, ...).
 */
public interface KeysSource {
    KeysSourceIdentifier getIdentifier();
}
