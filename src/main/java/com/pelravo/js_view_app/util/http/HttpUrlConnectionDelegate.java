/*
 * Presents an HttpConnection as a platform HttpURLConnection, so code that expects the platform
 * class can drive any HttpConnection implementation. Each overridden method forwards to the
 * wrapped connection and returns its result unchanged. The one exception is getContentLength,
 * which narrows a long to int. The URL passed to super only fills the inherited url field. Methods
 * not overridden here, such as setDoOutput or getURL, keep the base class behaviour and act on
 * this object's own inherited fields, not on the wrapped connection.
 */
package com.pelravo.js_view_app.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public final class HttpUrlConnectionDelegate extends HttpURLConnection {
    /**
     * Public and final, so callers can reach the underlying HttpConnection directly.
     */
    public final HttpConnection connection;

    public HttpUrlConnectionDelegate(URL url, HttpConnection connection) {
        super(url);
        this.connection = connection;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // The inherited connected flag is never set here; whether a socket is opened depends only
        // on the wrapped implementation.
        connection.connect();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public int getContentLength() {
        try {
            // The long is cast to int, so a length above Integer.MAX_VALUE wraps: 3,000,000,000
            // becomes -1,294,967,296. If the wrapped call throws IOException, the trace is printed
            // and 0 is returned, because the overridden platform signature cannot throw a checked
            // exception.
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
    public void setConnectTimeout(int connectTimeout) {
        connection.setConnectTimeout(connectTimeout);
    }

    @Override
    public void setDoInput(boolean doInput) {
        connection.setDoInput(doInput);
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
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }
}
