// Stand-in for the GOST TLS provider's cipher suite table (the maker's library is not served): the one record cipher
// whose key strength is checked before use, AES with a 256-bit key.
package ru.ZalteVio.ssl;

final class CipherSuite {
    static final BulkCipher STRENGTH_CHECKED_CIPHER = new BulkCipher("AES/CBC/NoPadding", CipherType.BLOCK_CIPHER, 32, 16, 0, true);
}
