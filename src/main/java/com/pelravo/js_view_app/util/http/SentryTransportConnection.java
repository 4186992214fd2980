/*
 * Implements HttpConnection with one lazily opened platform connection. It accepts only three
 * settings, a Host header, a hostname verifier and an SSL socket factory, and holds them in fields
 * until openConnectionOnce copies them onto the connection. Each of the four response getters
 * (content length, input stream, response code and message) calls openConnectionOnce first. That
 * method is synchronized, creates the connection only while the field is null, then follows 301
 * and 302 redirects. Every other setter is a no-op and every other getter returns a fixed null,
 * false, 0 or empty array, so request method, timeouts, other headers and a body cannot be set.
 */
package com.pelravo.js_view_app.util.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A plain HttpURLConnection behind HttpConnection, opened lazily by the first response getter.
 */
public final class SentryTransportConnection implements HttpConnection {
    /**
     * Kept as text and parsed into a URL again when the connection is opened.
     */
    public String requestUrl;
    /**
     * Stays null until the first response getter runs, then holds the last connection reached
     * through redirects.
     */
    public HttpURLConnection connection = null;
    public HostnameVerifier hostnameVerifier;
    public String hostHeader;
    public SSLSocketFactory sslSocketFactory;

    public SentryTransportConnection(URL url) {
        this.requestUrl = url.toString();
    }

    @Override
    public final void addRequestProperty(String str, String str2) {
    }

    /**
     * Does nothing, so calling it raises no early network error; the first response getter opens
     * the connection instead.
     */
    @Override
    public final void connect() {
    }

    @Override
    public final void disconnect() {
        // Before openConnectionOnce runs, connection is null and this does nothing.
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    @Override
    public final String getCipherSuite() {
        return null;
    }

    @Override
    public final int getConnectTimeout() {
        return 0;
    }

    @Override
    public long getContentLength() throws IOException {
        openConnectionOnce();
        // The platform int is widened to long, and is -1 when the length is unknown. It describes
        // the final connection after redirects.
        return this.connection.getContentLength();
    }

    @Override
    public final boolean getDoInput() {
        return false;
    }

    @Override
    public final InputStream getErrorStream() {
        return null;
    }

    @Override
    public final String getHeaderField(String str) {
        return null;
    }

    @Override
    public final Map getHeaderFields() {
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        openConnectionOnce();
        return this.connection.getInputStream();
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return false;
    }

    @Override
    public final Certificate[] getLocalCertificates() {
        // Returns an empty array, not null, and never consults the connection.
        return new Certificate[0];
    }

    @Override
    public final OutputStream getOutputStream() {
        return null;
    }

    @Override
    public final String getRequestMethod() {
        return null;
    }

    @Override
    public final Map getRequestProperties() {
        return null;
    }

    @Override
    public final String getRequestProperty(String str) {
        return null;
    }

    @Override
    public int getResponseCode() throws IOException {
        openConnectionOnce();
        return this.connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        openConnectionOnce();
        return this.connection.getResponseMessage();
    }

    @Override
    public final Certificate[] getServerCertificates() {
        return new Certificate[0];
    }

    @Override
    public final void setConnectTimeout(int i) {
    }

    @Override
    public final void setDoInput(boolean z) {
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // The verifier is only stored here. openConnectionOnce applies it, so it must be set before
        // the first response getter is called.
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public final void setInstanceFollowRedirects(boolean z) {
    }

    @Override
    public final void setReadTimeout(int i) {
    }

    @Override
    public final void setRequestMethod(String str) {
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // The match is exact and case-sensitive, so "Host" is kept but "host" or any other header
        // is dropped. A later "Host" call replaces the earlier value.
        if ("Host".equals(field)) {
            this.hostHeader = newValue;
        }
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public final void setUseCaches(boolean z) {
    }

    @Override
    public final boolean usingProxy() {
        return false;
    }

    // Opens the connection lazily and follows 301/302 redirects by hand.
    public synchronized void openConnectionOnce() throws IOException {
        if (this.connection == null) {
            // The field is set here before any response is read. So if reading the first response
            // throws, a later call skips this block and does not apply the stored settings again.
            this.connection = (HttpURLConnection) new URL(this.requestUrl).openConnection();
            if (this.hostHeader != null) {
                this.connection.setRequestProperty("Host", this.hostHeader);
            }
            if (this.hostnameVerifier != null && this.connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) this.connection).setHostnameVerifier(this.hostnameVerifier);
            }
            if (this.sslSocketFactory != null && this.connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) this.connection).setSSLSocketFactory(this.sslSocketFactory);
            }

            // Holds the Location values already followed, not the starting URL. Trace: A answers
            // 302 to B, so B is added and opened. B answers 301 to A, so A is added and opened. A
            // again points to B, the add fails, and the method returns holding the connection to
            // A.
            Set<String> visited = new HashSet<>();
            // Only 301 and 302 are followed. Other codes, such as 303 or 307, end the loop and the
            // connection is kept as it is.
            while (this.connection.getResponseCode() == 301 || this.connection.getResponseCode() == 302) {
                String headerField = this.connection.getHeaderField("Location");
                if (TextUtils.isEmpty(headerField) || !visited.add(headerField)) {
                    // With no Location header, or one already followed (a loop), the redirect
                    // response itself stays as the current connection.
                    return;
                }
                // This new connection gets none of the stored Host header, verifier or socket
                // factory. A Location without a scheme makes new URL throw MalformedURLException,
                // an IOException, which leaves through the calling getter.
                this.connection = (HttpURLConnection) new URL(headerField).openConnection();
            }
        }
    }
}
