// Stand-in for the GOST TLS provider "JTLS" (the maker's library is not served): SSLContext "GostTLSv1.2" hands on to
// the JDK's TLS 1.2 (the DSS server stand-in speaks ordinary TLS).
package ru.ZalteVio.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("JTLS", "1.0", "TLS handed on to the JDK");
        put("SSLContext.GostTLSv1.2", Tls12.class.getName());
    }

    public static final class Tls12 extends SSLContextSpi {
        private final SSLContext jdk;

        public Tls12() throws NoSuchAlgorithmException {
            jdk = SSLContext.getInstance("TLSv1.2");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            jdk.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return jdk.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return jdk.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return jdk.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return jdk.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return jdk.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return jdk.getClientSessionContext();
        }
    }
}
