// Stand-in for the GOST crypto provider's lock files between processes (the maker's library is not served): the
// directory that holds them.
package ru.ZalteVio.JCP.tools;

final class LocalMutex {
    static final String PATH = "${java.io.tmpdir}/alrotia";
}
