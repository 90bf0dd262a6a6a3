/*
 * An SSLSocketFactory that wraps the factory of a TLS SSLContext built on the platform's default
 * trust manager. Every createSocket overload creates the socket through that delegate, then passes
 * it through enableTls, which adds TLSv1.2 to the enabled protocols. The trust manager is kept and
 * exposed, so a client that needs both a socket factory and its X509TrustManager gets a matching
 * pair.
 */
package com.heflash.feature.network.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's TLS socket factory with TLS 1.2 switched on for every socket (old devices leave it off).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;
    private final X509TrustManager trustManager;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        try {
            // Passing a null KeyStore makes the factory use the system's default CA store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The default factory's first trust manager is used, and it must be an
            // X509TrustManager for the cast to hold.
            trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (KeyStoreException e) {
            // The wrapping means the constructor declares only KeyManagementException and
            // NoSuchAlgorithmException.
            throw new KeyManagementException(e);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers, the context presents no client certificate; the null SecureRandom
        // means the default source is used.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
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
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSockets are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // LinkedHashSet keeps the existing protocol order and ignores TLSv1.2 if it is already
            // on, e.g. [TLSv1, TLSv1.1] becomes [TLSv1, TLSv1.1, TLSv1.2].
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            protocols.add("TLSv1.2");
            // setEnabledProtocols throws IllegalArgumentException if the socket does not support a
            // listed protocol.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
