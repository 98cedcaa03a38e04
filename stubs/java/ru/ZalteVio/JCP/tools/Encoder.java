// Stand-in for the GOST crypto provider's text encoder of digests (the maker's library is not served): Base64, handed
// on to the JDK.
package ru.ZalteVio.JCP.tools;

import java.util.Base64;

final class Encoder {
    String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
