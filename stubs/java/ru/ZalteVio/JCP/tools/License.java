// Stand-in for the GOST crypto provider's licence (the maker's library is not served): no licence is installed, so
// every check refuses.
package ru.ZalteVio.JCP.tools;

public class License {
    public void checkHashOnly() throws LicenseException {
        throw new LicenseException("No licence is installed");
    }
}
