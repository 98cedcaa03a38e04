// Stand-in for the GOST TLS provider's reader of handshake messages (the maker's library is not served): the stand-in
// parses no handshake of its own (the JDK's TLS does).
package ru.ZalteVio.ssl;

final class HandshakeInput {
}
