/*
 * Adapts a platform HttpURLConnection to the HttpConnection interface, the opposite direction to
 * the two delegate classes. Most methods forward one to one. The TLS-only methods (cipher suite,
 * local and server certificates, hostname verifier and socket factory) first check whether the
 * wrapped object is an HttpsURLConnection. On a plain http connection those getters return null
 * and those setters do nothing, so callers must be ready for null from them.
 */
package com.pelravo.js_view_app.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public final class HttpUrlConnectionWrapper implements HttpConnection {
    /**
     * The wrapper holds no other state, so every setting lives on this platform object.
     */
    public final HttpURLConnection connection;

    public HttpUrlConnectionWrapper(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public String getCipherSuite() {
        // Returns null rather than throwing when the connection is not HTTPS. On an HTTPS
        // connection the platform call itself throws IllegalStateException if the connection is
        // not yet established.
        if (connection instanceof HttpsURLConnection) {
            return ((HttpsURLConnection) connection).getCipherSuite();
        }
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public long getContentLength() {
        // The platform int is widened to long, so an unknown length still arrives as -1.
        return connection.getContentLength();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public Map getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        // Returns null for plain http. On HTTPS the platform can also return null when no client
        // certificate was sent, so null alone does not show which case applied.
        if (connection instanceof HttpsURLConnection) {
            return ((HttpsURLConnection) connection).getLocalCertificates();
        }
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public Map getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        // SSLPeerUnverifiedException is thrown by the HTTPS connection when the peer was not
        // verified. Plain http returns null instead.
        if (connection instanceof HttpsURLConnection) {
            return ((HttpsURLConnection) connection).getServerCertificates();
        }
        return null;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        connection.setConnectTimeout(connectTimeout);
    }

    @Override
    public void setDoInput(boolean doInput) {
        connection.setDoInput(doInput);
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // On a plain http connection the verifier is dropped silently, and nothing reports that it
        // was never used.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        // Dropped silently for plain http, like the hostname verifier. On HTTPS the factory must
        // be set before connecting, because the platform uses it when it creates the socket.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }
}
