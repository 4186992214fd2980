/*
 * Presents an HttpConnection as a platform HttpsURLConnection, so APIs that need the HTTPS type
 * can drive any HttpConnection implementation. Every override forwards to the wrapped connection,
 * including the TLS ones such as getServerCertificates, setHostnameVerifier and
 * setSSLSocketFactory. What those return depends on that implementation: HttpUrlConnectionWrapper
 * over plain http gives null certificates. Methods left to the base class, such as
 * getHostnameVerifier or getSSLSocketFactory, read this object's inherited fields and do not see
 * values passed to the setters here.
 */
package com.pelravo.js_view_app.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsUrlConnectionDelegate extends HttpsURLConnection {
    /**
     * Public and final, so callers can reach the wrapped HttpConnection directly.
     */
    public final HttpConnection connection;

    /**
     * The URL only feeds the base class. The wrapped connection keeps its own target, and nothing
     * checks that the two match.
     */
    public HttpsUrlConnectionDelegate(URL url, HttpConnection delegateConnection) {
        super(url);
        this.connection = delegateConnection;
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
        return connection.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public int getContentLength() {
        try {
            // Narrows the same way as HttpUrlConnectionDelegate: 3,000,000,000 becomes
            // -1,294,967,296. An IOException from the wrapped call is printed and turned into 0,
            // because the overridden method cannot throw it.
            return (int) connection.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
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
        return connection.getLocalCertificates();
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
        // SSLPeerUnverifiedException from the wrapped connection passes through unchanged.
        return connection.getServerCertificates();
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
        connection.setHostnameVerifier(hostnameVerifier);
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
        connection.setSSLSocketFactory(sslSocketFactory);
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
