// Stand-in for the GOST crypto provider's resource texts (the maker's library is not served): the stand-in has no
// texts of its own, so loading them has nothing to do.
package ru.ZalteVio.JCP.pref;

public final class JCPRes {
    public static void load() {
    }
}
