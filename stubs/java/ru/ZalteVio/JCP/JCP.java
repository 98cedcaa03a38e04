// Stand-in for the GOST crypto provider "JCP" (the maker's library is not served): its product version, which its
// loader logs.
package ru.ZalteVio.JCP;

public final class JCP {
    public static String getProductVersion() {
        return "1.0";
    }

    public static String getProductBuild() {
        return "0";
    }
}
