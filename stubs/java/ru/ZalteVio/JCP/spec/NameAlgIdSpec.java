// Stand-in for the GOST CSP's algorithm-parameters-by-name spec (the maker's library is not served).
package ru.ZalteVio.JCP.spec;

import java.security.spec.AlgorithmParameterSpec;

public final class NameAlgIdSpec implements AlgorithmParameterSpec {
    private final String name;

    public NameAlgIdSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
