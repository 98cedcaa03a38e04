// Stand-in for the GOST crypto provider's error of a failed licence check (the maker's library is not served).
package ru.ZalteVio.JCP.tools;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
