// Stand-in for the GOST TLS provider's session cache (the maker's library is not served): the JDK's cache, and the
// number of sessions it holds.
package ru.ZalteVio.ssl;

import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

final class SSLSessionContextImpl implements SSLSessionContext {
    private final SSLSessionContext jdk;

    SSLSessionContextImpl(SSLSessionContext jdk) {
        this.jdk = jdk;
    }

    int getSessionsAmount() {
        return Collections.list(jdk.getIds()).size();
    }

    @Override
    public SSLSession getSession(byte[] sessionId) {
        return jdk.getSession(sessionId);
    }

    @Override
    public Enumeration<byte[]> getIds() {
        return jdk.getIds();
    }

    @Override
    public void setSessionTimeout(int seconds) {
        jdk.setSessionTimeout(seconds);
    }

    @Override
    public int getSessionTimeout() {
        return jdk.getSessionTimeout();
    }

    @Override
    public void setSessionCacheSize(int size) {
        jdk.setSessionCacheSize(size);
    }

    @Override
    public int getSessionCacheSize() {
        return jdk.getSessionCacheSize();
    }
}
