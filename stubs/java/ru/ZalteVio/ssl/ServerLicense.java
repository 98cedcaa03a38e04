// Stand-in for the GOST TLS provider's server licence (the maker's library is not served): no licence is installed,
// so every check refuses.
package ru.ZalteVio.ssl;

import ru.ZalteVio.JCP.tools.LicenseException;

final class ServerLicense {
    void check(SSLContextImpl context) throws LicenseException {
        throw new LicenseException("No server licence is installed");
    }

    /** 0 when the sessions are within the licence; never, since there is none. */
    int verifyAmount(SSLContextImpl context) {
        return 1;
    }
}
