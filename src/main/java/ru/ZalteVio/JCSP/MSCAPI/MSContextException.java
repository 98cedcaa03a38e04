/*
 * Turns a numeric status code from acquiring or releasing a context into an exception. procCode
 * throws MSContextException, which stores the code as its description, or IllegalArgumentException
 * for the codes it lists, and hands every other code to MSException.procCode. Callers can then
 * test a caught MSContextException with the is... predicates, which compare that stored
 * description.
 */
package ru.ZalteVio.JCSP.MSCAPI;

public class MSContextException extends MSException {
    public MSContextException(String source) {
        super(source);
    }

    boolean isBadSignature() {
        return getDescription() == /*BAD_SIGNATURE*/ 0x80090006;
    }

    boolean isBusy() {
        return getDescription() == /*BUSY*/ 0xAA;
    }

    boolean isInvalidParameter() {
        return getDescription() == 0x57;
    }

    public static void procCode(int code) {
        try {
            switch (code) {
                case 0x80090006:
                case 0x8009000F:
                case 0x80090016:
                case 0x80090019:
                case 0x8009001A:
                case 0x8009001F:
                case 0x80090022:
                case 0x80090023:
                case 0x80100069:
                case 0x8010006E:
                case 0x57:
                case 0xAA:
                case 0x458:
                    // Integer.toHexString prints the code unsigned and without leading zeros, so
                    // 0x57 yields a message ending in 0x57 and 0x80090006 yields 0x80090006 rather
                    // than a negative number.
                    throw new MSContextException("Acquire or Release Context ERROR: 0x" + Integer.toHexString(code), code);
                case 0x80090001:
                case 0x80090009:
                    throw new IllegalArgumentException("Acquire or Release Context ERROR: 0x" + Integer.toHexString(code));
                default: {
                    MSException.procCode(code);
                }
            }
        } catch (Throwable thrown) {
            // Each exception thrown in the switch, or by MSException.procCode, lands here and is
            // rethrown unchanged, so callers see its original type.
            throw sneakyThrow(thrown);
        }
    }

    public MSContextException(String message, int description) {
        super(message, description);
    }

    public MSContextException(String message, Throwable cause) {
        super(message, cause);
    }

    public MSContextException(Throwable cause) {
        super(cause);
    }

    public MSContextException() {
        super();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
