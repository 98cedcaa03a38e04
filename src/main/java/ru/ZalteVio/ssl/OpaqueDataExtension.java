package ru.ZalteVio.ssl;

import java.io.IOException;

import javax.net.ssl.SSLProtocolException;

import ru.ZalteVio.JCP.tools.Array;

/**
 * Расширение с непрозрачными данными ("extension_data").
 */
final class OpaqueDataExtension extends HelloExtension
{

    // TYPE            2 bytes
    // LENGTH          2 bytes
    // EXTENSION_DATA  variable
    private byte[]  data = null;  // undecoded data

    @Override
    int getDataLength() {
        // The 4 header bytes (type and length) are counted, so null data gives 4.
        return (data == null) ? 4 : (data.length + 4);
    }

    /* Constructor used to write the extension. */
    OpaqueDataExtension(byte[] data) {
        super(ExtensionType.OPAQUE_DATA);
        // Null data leaves the field null, which writeBody emits as a zero-length body.
        if (data != null)
            this.data = Array.copy(data);
    }

    /* Constructor used to parse an extension; only empty data is accepted. */
    OpaqueDataExtension(HandshakeInput s, int len) throws SSLProtocolException {
        super(ExtensionType.OPAQUE_DATA);
        // Only an empty extension is accepted on parse; data then stays null.
        if (len != 0) {
            throw new SSLProtocolException(
                    "Invalid " + type + " extension");
        }
    }

    /*
     * Write the extension to the HandshakeOutputStream.
     */
    @Override
    void writeBody(HandshakeOutput s) throws IOException {
        // The type id comes first, then either a zero length or the data with its 16-bit length
        // prefix.
        s.putInt16(type.id);
        if (data == null) {
               s.putInt16(0);
        } else {
                s.putBytes16(data);
        }
    }

    /* Return extension as printable string. */
    @Override
    public String toString() {
        return "Extension " + type;
    }
}
