// Stand-in for the GOST TLS provider's writer of handshake messages (the maker's library is not served): big-endian
// 16-bit values and byte strings with a 16-bit length.
package ru.ZalteVio.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class HandshakeOutput extends ByteArrayOutputStream {
    void putInt16(int value) throws IOException {
        if (value < 0 || value > 0xFFFF) throw new IOException("Not a 16-bit value: " + value);
        write(value >> 8);
        write(value);
    }

    void putBytes16(byte[] bytes) throws IOException {
        putInt16(bytes.length);
        write(bytes, 0, bytes.length);
    }
}
