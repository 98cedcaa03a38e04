/*
 * Maps a numeric status code from an encryption call to an exception. procCode throws
 * IllegalArgumentException, MSHashNSignException or MSCryptException for the listed codes, storing
 * the code in the last two, and passes any other code to MSException.procCode. isBadLength then
 * lets a caller test a caught MSCryptException against its stored description.
 */
package ru.ZalteVio.JCSP.MSCAPI;

public class MSCryptException extends MSException {
    public MSCryptException(String source) {
        super(source);
    }

    boolean isBadLength() {
        return getDescription() == /*BAD_LEN*/ 0x80090004;
    }

    public static void procCode(int code) {
        try {
            switch (code) {
                case 0x80090001:
                case 0x80090008:
                case 0x80090009: {
                    throw new IllegalArgumentException("Crypt ERROR: 0x" + Integer.toHexString(code));
                }
                case 0x80090002:
                // These two codes come out as MSHashNSignException even though they arise here, so
                // a handler that catches only MSCryptException will not see them.
                case 0x8009000C: {
                    throw new MSHashNSignException("Crypt ERROR: 0x" + Integer.toHexString(code), code);
                }
                case 0x80090003:
                case 0x80090004:
                case 0x80090005:
                case 0x80090012:
                case 0x80090020: {
                    throw new MSCryptException("Crypt ERROR: 0x" + Integer.toHexString(code), code);
                }
                default: {
                    MSException.procCode(code);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public MSCryptException(String message, int description) {
        super(message, description);
    }

    public MSCryptException(String message, Throwable cause) {
        super(message, cause);
    }

    public MSCryptException(Throwable cause) {
        super(cause);
    }

    public MSCryptException() {
        super();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
