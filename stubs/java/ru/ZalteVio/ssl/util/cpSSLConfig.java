// Stand-in for the GOST TLS library's configuration (the maker's library is not served): the provider TLSContext falls
// back on when none is named.
package ru.ZalteVio.ssl.util;

public final class cpSSLConfig {
    private static String defaultProvider = "JTLS";

    public static void setDefaultSSLProvider(String provider) {
        defaultProvider = provider;
    }

    static String getDefaultSSLProvider() {
        return defaultProvider;
    }
}
