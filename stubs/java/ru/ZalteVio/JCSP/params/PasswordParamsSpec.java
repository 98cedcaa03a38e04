// Stand-in for the GOST CSP's password parameters (the maker's library is not served): the password of a key container.
package ru.ZalteVio.JCSP.params;

import java.security.spec.AlgorithmParameterSpec;

public final class PasswordParamsSpec implements AlgorithmParameterSpec {
    private final char[] password;

    public PasswordParamsSpec(char[] password) {
        this.password = password == null ? null : password.clone();
    }

    public char[] getPassword() {
        return password == null ? null : password.clone();
    }
}
