/*
 * Maps a numeric status code from a hash or signature call to an exception. Listed codes become
 * IllegalArgumentException, MSHashNSignException or MSKeyException. Codes that
 * MSException.isNetworkError accepts become MSHsmChannelClosedException, and the rest go to
 * MSException.procCode. The code is kept as the description only for MSHashNSignException and
 * MSKeyException, and isBadSignature reads it back.
 */
package ru.ZalteVio.JCSP.MSCAPI;

public class MSHashNSignException extends MSException {
    public MSHashNSignException(String source) {
        super(source);
    }

    public boolean isBadSignature() {
        return getDescription() == /*BAD_SIGNATURE*/ 0x80090006;
    }

    public static void procCode(int code) {
        try {
            switch (code) {
                case 0x80090001:
                case 0x80090008:
                case 0x80090009:
                case 0x57: {
                    throw new IllegalArgumentException("Hash or Sign ERROR: 0x" + Integer.toHexString(code));
                }
                case 0x80090002:
                case 0x80090004:
                case 0x80090006:
                case 0x8009000C:
                case 0x8009000D:
                case 0x80090016:
                case 0x80090019:
                case 0x80090020:
                case 0x80090022:
                case 0x8010002A:
                case 0x80100069:
                case 0x8010006B:
                case 0x8010006C:
                case 0x8010006E:
                case 0x78:
                case 0xEA: {
                    throw new MSHashNSignException("Hash or Sign ERROR: 0x" + Integer.toHexString(code), code);
                }
                case 0x80090003: {
                    throw new MSKeyException("Hash or Sign ERROR: 0x" + Integer.toHexString(code), code);
                }
                default: {
                    // The network test runs only for codes that no case above matched, so a listed
                    // code never becomes MSHsmChannelClosedException. That exception's message
                    // carries the hex code, but it does not store the code as its description.
                    if (MSException.isNetworkError(code)) {
                        throw new MSHsmChannelClosedException("Hash or Sign ERROR: 0x" + Integer.toHexString(code));
                    }
                    MSException.procCode(code);
                }
            }
        } catch (Throwable thrown) {
            // Every exception thrown in the switch lands here and is rethrown as is, so its type
            // reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public MSHashNSignException(String message, int description) {
        super(message, description);
    }

    public MSHashNSignException(String message, Throwable cause) {
        super(message, cause);
    }

    public MSHashNSignException(Throwable cause) {
        super(cause);
    }

    public MSHashNSignException() {
        super();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
