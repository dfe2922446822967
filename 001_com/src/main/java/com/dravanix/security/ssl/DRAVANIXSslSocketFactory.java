package com.dravanix.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import nl.altindag.ssl.SSLFactory;
import nl.altindag.ssl.util.KeyStoreUtils;

/**
 * SSL socket factory for LDAPS connections. It trusts the certificates of the JDK and those stored
 * in the server keystore (see {@link KeyStoreWrapper}), so a directory with a self-signed or
 * internal certificate can be used after its certificate was imported. JNDI creates it through
 * {@link #getDefault()}; every new factory reads the keystore again, so an imported certificate
 * applies to the next connection.
 */
public class DRAVANIXSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public DRAVANIXSslSocketFactory() {
        final KeyStore keyStore = KeyStoreWrapper.loadKeyStore();
        final SSLFactory.Builder builder = SSLFactory.builder().withDefaultTrustMaterial();
        if (KeyStoreUtils.countAmountOfTrustMaterial(keyStore) > 0) {
            builder.withTrustMaterial(keyStore);
        }
        this.delegate = builder.build().getSslSocketFactory();
    }

    /**
     * Called by JNDI for the property "java.naming.ldap.factory.socket".
     */
    public static SocketFactory getDefault() {
        return new DRAVANIXSslSocketFactory();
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
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
