// Stand-in for the GOST CSP's licence (the maker's library is not served): no licence is installed and every serial
// offered is refused.
package ru.alrotia.ACSP.tools.license;

public final class ACSPLicense {
    /** Status of a refused serial. */
    public static final int LICENSE_REFUSED = 5;

    public String getSerialNumber() {
        return "";
    }

    public int checkAndSave(String serialNumber, boolean save) {
        return LICENSE_REFUSED;
    }
}
