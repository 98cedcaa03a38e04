/*
 * Maps a numeric status code from a provider-parameter call to an exception. procCode throws
 * IllegalArgumentException or MSProvParamException for the listed codes, storing the code in the
 * latter, and sends every other code to MSException.procCode. enumFinished lets an enumerating
 * caller tell the end-of-items code apart from the other stored codes.
 */
package ru.ZalteVio.JCSP.MSCAPI;

public class MSProvParamException extends MSException {
    public MSProvParamException(String source) {
        super(source);
    }

    public boolean enumFinished() {
        return getDescription() == /*NO_MORE_ITEMS*/ 0x103;
    }

    public static void procCode(int code) {
        try {
            switch (code) {
                case 0x80090001:
                case 0x80090009:
                case 0x8009000A:
                case 0xEA: {
                    throw new IllegalArgumentException("ProvParam ERROR: 0x" + Integer.toHexString(code));
                }
                case 0x80090019:
                case 0x80090020:
                case 0x80090022:
                case 0x80090023:
                case 0x8010002A:
                case 0x80100069:
                case 0x8010006B:
                case 0x8010006C:
                case 0x8010006E:
                // This code is thrown just like the failures above it, so a loop that reads items
                // one by one must catch MSProvParamException and check enumFinished to know when
                // to stop.
                case 0x103: {
                    throw new MSProvParamException("ProvParam ERROR: 0x" + Integer.toHexString(code), code);
                }
                default: {
                    MSException.procCode(code);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public MSProvParamException(String message, int description) {
        super(message, description);
    }

    public MSProvParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public MSProvParamException(Throwable cause) {
        super(cause);
    }

    public MSProvParamException() {
        super();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
