// Stand-in for the GOST TLS library's context factory (the maker's library is not served): a client SSLContext of the
// named provider and protocol that trusts the certificates of the given store (PKIX of the JDK).
package ru.ZalteVio.ssl.util;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class TLSContext {
    public static SSLContext initClientSSL(String provider, String protocol, KeyStore trustStore, KeyStore keyStore) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trustStore);
        KeyManagerFactory keys = null;
        if (keyStore != null) {
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, new char[0]);
        }
        SSLContext context = SSLContext.getInstance(protocol, provider == null ? cpSSLConfig.getDefaultSSLProvider() : provider);
        context.init(keys == null ? null : keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
