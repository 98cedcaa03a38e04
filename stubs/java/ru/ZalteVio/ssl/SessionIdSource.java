// Stand-in for the GOST TLS provider's maker of session identifiers (the maker's library is not served): 32 random
// bytes.
package ru.ZalteVio.ssl;

import java.security.SecureRandom;

final class SessionIdSource {
    final byte[] bytes = new byte[32];

    SessionIdSource(SecureRandom generator) {
        generator.nextBytes(bytes);
    }
}
