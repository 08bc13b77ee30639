/*
 * A delegating wrapper: every socket the platform factory creates passes through enableProtocols
 * before it is returned. The cipher-suite queries are answered by the delegate unchanged, so only
 * the protocol list differs from the default factory's.
 */
package com.soldelin.core.frontend.payment.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS socket factory with TLS 1.1 and 1.2 switched on, which older Android API
 * levels support but do not enable by default.
 */
public class CustomSslFactoryForOldApiLevel extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the socket's list, so any protocol not named here, TLS 1.0
     * included, is off.
     */
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};
    private final SSLSocketFactory delegate;

    public CustomSslFactoryForOldApiLevel() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // With all three arguments null, JSSE uses its default key managers, trust managers and
        // random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableProtocols(Socket socket) {
        // Sockets that are not SSLSockets are returned as they are.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already connected; with autoClose set, closing the TLS
        // socket also closes that socket.
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
