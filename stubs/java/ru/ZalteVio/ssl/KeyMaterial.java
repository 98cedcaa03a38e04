// Stand-in for the GOST TLS provider's derived key material of a connection (the maker's library is not served): the
// stand-in derives none.
package ru.ZalteVio.ssl;

final class KeyMaterial {
}
