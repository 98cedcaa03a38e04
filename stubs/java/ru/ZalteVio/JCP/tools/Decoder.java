// Stand-in for the GOST crypto provider's text decoder of digests (the maker's library is not served): Base64, handed
// on to the JDK.
package ru.ZalteVio.JCP.tools;

import java.util.Base64;

final class Decoder {
    byte[] decodeBuffer(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
