package ru.zaltevio.mydss.sdk.v2;

final class _Password {
    public enum PasswordPolicy {
        NoPolicy,   // same as Weak
        Weak,       // 6 and more symbols, without requirements
        Medium,     // 6 and more symbols, without requirements
        Strong      // 8 and more symbols, at least one uppercase symbol, at least one lowercase symbol, at least one digit
    }

    /**
     * The ordinal must be 0 to 3, otherwise an ArrayIndexOutOfBoundsException is thrown. The order
     * of the constants is therefore part of the contract.
     */
    protected static PasswordPolicy policyFromOrdinal(int ordinal) {
        return PasswordPolicy.values()[ordinal];
    }

    private static boolean containsUppercase(String password) {
        // Only ASCII letters count; uppercase letters outside A-Z do not satisfy this.
        return password.matches(".*[A-Z].*");
    }

    private static boolean containsLowercase(String password) {
        return password.matches(".*[a-z].*");
    }

    private static boolean containsDigit(String password) {
        return password.matches(".*[0-9].*");
    }

    /**
     * NoPolicy, Weak and Medium share the six-character minimum. For example, "Abcdef12" passes
     * Strong but "abcdef12" fails it for lacking an uppercase letter. A null password or policy
     * throws.
     */
    protected static boolean isValid(String password, PasswordPolicy policy) {
        switch (policy) {
            case NoPolicy:
            case Weak:
            case Medium:
                return password.length() >= 6;

            case Strong:
                return password.length() >= 8 &&
                        containsUppercase(password) &&
                        containsLowercase(password) &&
                        containsDigit(password);

            default:
                return false;
        }
    }
}
