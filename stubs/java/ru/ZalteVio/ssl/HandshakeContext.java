// Stand-in for the GOST TLS provider's state of a handshake (the maker's library is not served): the stand-in keeps no
// handshake state, so the default context is the only one.
package ru.ZalteVio.ssl;

final class HandshakeContext {
    static final HandshakeContext DEFAULT = new HandshakeContext();
}
