/*
 * Each of the five createSocket forms asks the delegate for a socket and passes it through
 * withoutSslV3 before returning it, while both cipher suite lists come unchanged from the
 * delegate; the delegate is the only state the factory holds.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands socket creation on to another factory and takes SSLv3 out of each socket's enabled protocols.
 */
final class __tls_NoSSLv3SocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    __tls_NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSLSocket come back untouched; the protocols are changed on the socket
     * in place, and the same object is returned.
     */
    private static Socket withoutSslV3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // remove is true only when SSLv3 was enabled, so nothing is set otherwise. Example:
            // {SSLv3, TLSv1.2} becomes {TLSv1.2}, but a socket whose only protocol is SSLv3 keeps
            // it, since the list would be empty.
            if (protocols.remove("SSLv3") && !protocols.isEmpty()) {
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The layered form, over an already connected socket, is filtered the same way.
        return withoutSslV3(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withoutSslV3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withoutSslV3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withoutSslV3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withoutSslV3(delegate.createSocket(address, port, localAddress, localPort));
    }
}
