// Stand-in for the GOST TLS provider's base of hello extensions (the maker's library is not served).
package ru.ZalteVio.ssl;

import java.io.IOException;

abstract class HelloExtension {
    final ExtensionType type;

    HelloExtension(ExtensionType type) {
        this.type = type;
    }

    /** The bytes that writeBody writes. */
    abstract int getDataLength();

    abstract void writeBody(HandshakeOutput s) throws IOException;
}
