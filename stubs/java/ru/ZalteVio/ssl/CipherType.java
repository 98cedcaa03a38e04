// Stand-in for the GOST TLS provider's kinds of record cipher (the maker's library is not served).
package ru.ZalteVio.ssl;

enum CipherType {
    BLOCK_CIPHER,
    AEAD_CIPHER
}
