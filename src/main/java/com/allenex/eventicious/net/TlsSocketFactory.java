/*
 * Wraps the platform's default TLS socket factory and passes every socket it creates through
 * enableTls, which switches on TLS 1.1 and 1.2 where the socket supports them but has them off.
 * The cipher suite queries go straight to the delegate; only the five createSocket overloads add
 * the protocol step. Protocols already enabled stay on, so nothing older is turned off.
 */
package com.allenex.eventicious.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that switches on TLS 1.1 and 1.2 on every socket it makes: older Android
 * versions support them but leave them off by default.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Appended in this order after whatever the socket already has on; a name the socket doesn't
     * support is skipped, since setEnabledProtocols would reject it.
     */
    private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.1", "TLSv1.2");

    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context fall back to the
        // platform defaults for each.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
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
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose the underlying socket is
        // closed together with the returned one.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds the newer protocols that the socket supports to the ones it has on.
     */
    private static Socket enableTls(final Socket socket) {
        // A socket that is not an SSLSocket is handed back unchanged.
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            // Copied into an ArrayList because the list from Arrays.asList cannot grow.
            final List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            final List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (final String protocol : PROTOCOLS) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
