// Stand-in for the GOST TLS provider's source of randomness (the maker's library is not served): the JDK's.
package ru.ZalteVio.ssl;

import java.security.SecureRandom;

final class RandomSource {
    private static final SecureRandom random = new SecureRandom();

    static SecureRandom getSecureRandom() {
        return random;
    }
}
