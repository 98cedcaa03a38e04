// Stand-in for the GOST TLS provider's SSLContext (the maker's library is not served): the JDK's TLS 1.2; its server
// session cache is an SSLSessionContextImpl.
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

/**
 * Every call goes to one JDK TLSv1.2 context, so only the JDK's cipher suites are offered; only
 * the server session cache is wrapped, which lets its session count be read.
 */
public final class SSLContextImpl extends SSLContextSpi {
    private final SSLContext jdk;
    private SSLSessionContextImpl serverSessions;

    public SSLContextImpl() throws NoSuchAlgorithmException {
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
    protected synchronized SSLSessionContext engineGetServerSessionContext() {
        if (serverSessions == null) serverSessions = new SSLSessionContextImpl(jdk.getServerSessionContext());
        return serverSessions;
    }

    @Override
    protected SSLSessionContext engineGetClientSessionContext() {
        return jdk.getClientSessionContext();
    }
}
