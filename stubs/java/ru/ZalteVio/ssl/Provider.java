// Stand-in for the GOST TLS provider "JTLS" (the maker's library is not served): SSLContext "GostTLSv1.2" is
// SSLContextImpl, which hands on to the JDK's TLS 1.2 (the DSS server stand-in speaks ordinary TLS).
package ru.ZalteVio.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("JTLS", "1.0", "TLS handed on to the JDK");
        put("SSLContext.GostTLSv1.2", SSLContextImpl.class.getName());
    }
}
