/*
 * Abstracts an HTTP or HTTPS connection with operations that mirror HttpURLConnection and
 * HttpsURLConnection, so JSViewHttpRequester and PluginHttpRequester can work with whatever
 * connection a JSViewHttpProxy supplies. Callers set the method, headers, timeouts and TLS
 * settings first. They then connect or read the response code, read the body or error stream, and
 * finally disconnect.
 */
package com.pelravo.js_view_app.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public interface HttpConnection
{
    void disconnect();

    String getHeaderField(String key);

    Map<String, List<String>> getHeaderFields();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    String getRequestMethod();

    /**
     * JSViewHttpRequester calls this and setHostnameVerifier only on Android versions below P,
     * before any response is read.
     */
    void setSSLSocketFactory(SSLSocketFactory factory);

    void setHostnameVerifier(HostnameVerifier v);

    void setRequestMethod(String method) throws ProtocolException;

    void setRequestProperty(String key, String value);

    void setDoInput(boolean flag);

    long getContentLength() throws IOException;

    InputStream getErrorStream();

    void connect() throws IOException;

    String getResponseMessage() throws IOException;

    Map<String, List<String>> getRequestProperties();

    String getRequestProperty(String key);

    Certificate[] getLocalCertificates();

    Certificate[] getServerCertificates() throws SSLPeerUnverifiedException;

    int getConnectTimeout();

    boolean getDoInput();

    boolean getInstanceFollowRedirects();

    String getCipherSuite();

    boolean usingProxy();

    void setInstanceFollowRedirects(boolean followRedirects);

    void addRequestProperty(String key, String value);

    void setUseCaches(boolean useCaches);

    void setReadTimeout(int readTimeout);

    void setConnectTimeout(int connectTimeout);
}
