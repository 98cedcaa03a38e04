package ru.zaltevio.mydss.sdk.v2;

/**
 * A keys source that is read over NFC.
 */
public interface KeysSourceNFCRequirable {
}
