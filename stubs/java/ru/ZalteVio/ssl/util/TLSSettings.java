// Stand-in for the GOST TLS library's settings (the maker's library is not served): whether turning off certificate
// validation is prohibited (the SDK allows it only in developer mode).
package ru.ZalteVio.ssl.util;

public final class TLSSettings {
    private static volatile boolean prohibitDisabledValidation = true;

    public static void setTlsProhibitDisabledValidation(boolean prohibit) {
        prohibitDisabledValidation = prohibit;
    }
}
