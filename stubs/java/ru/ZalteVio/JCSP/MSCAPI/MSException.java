// Stand-in for the GOST CSP's error of a CryptoAPI call (the maker's library is not served): it keeps the call's
// error code; procCode turns a code other than 0 (success) into this exception.
package ru.ZalteVio.JCSP.MSCAPI;

public class MSException extends Exception {
    private final int description;

    public MSException(String message) {
        this(message, 0);
    }

    public MSException(String message, int description) {
        super(message);
        this.description = description;
    }

    public MSException(String message, Throwable cause) {
        super(message, cause);
        description = 0;
    }

    public MSException(Throwable cause) {
        super(cause);
        description = 0;
    }

    public MSException() {
        description = 0;
    }

    /** The error code of the failed call. */
    public int getDescription() {
        return description;
    }

    public static void procCode(int code) throws MSException {
        if (code != 0) throw new MSException("ERROR: 0x" + Integer.toHexString(code), code);
    }

    /** True for the codes of a lost connection: RPC server unavailable or call failed, socket reset, time-out or refusal. */
    public static boolean isNetworkError(int code) {
        switch (code) {
            case 0x6BA: case 0x6BE: case 0x800706BA: case 0x800706BE:
            case 0x2746: case 0x274C: case 0x274D:
                return true;
            default:
                return false;
        }
    }
}
