/*
 * Opens URL connections for http and https addresses. It tries the proxy held in
 * JSViewHttpRequester.sHttpProxy first and falls back to the platform connection wrapped in
 * HttpUrlConnectionWrapper. Below API 28 it sets the default hostname verifier and an
 * SSLSocketFactoryCompat built on the system X509 trust manager. A fallback wrapper is unwrapped
 * to its raw platform connection, while a proxy connection is exposed through an Http or Https
 * delegate. The timeout is applied last, on whichever connection is returned.
 */
package com.pelravo.js_view_app.util.http;

import android.os.Build;
import android.util.Log;

import com.solvetra.jsview.JsViewPluginInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 为 jscore 打开 http/https 地址的连接，优先使用 JSViewHttpRequester 中设置的 httpProxy。
 */
public final class HttpUrlResolver implements JsViewPluginInterface.URLResolve {

    @Override
    public final URLConnection openConnection(URL url, int timeout, Exception error) {
        Log.d("JSViewHttpRequester", "openConnection：" + url);
        HttpURLConnection httpUrlConnectionDelegate = null;
        // The "http" prefix test also admits "https". A null URL or any other scheme returns null,
        // so the caller gets no connection.
        if (url == null || !url.toString().startsWith("http")) {
            return null;
        }
        HttpConnection httpConnection = null;
        if (JSViewHttpRequester.sHttpProxy != null) {
            // The proxy may return null for a URL, which sends it to the platform fallback below.
            httpConnection = JSViewHttpRequester.sHttpProxy.openConnection(url);
        }
        if (httpConnection == null) {
            try {
                // The cast relies on http and https URLs yielding an HttpURLConnection. An
                // IOException is only printed, leaving httpConnection null so the method returns
                // null.
                httpConnection = new HttpUrlConnectionWrapper((HttpURLConnection) url.openConnection());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (httpConnection == null) {
            return null;
        }
        // The scheme is read from the URL string, not from the connection type, and later picks
        // the https or plain delegate.
        boolean isHttps = url.toString().startsWith("https");
        // 低版本系统使用兼容的 SSLSocketFactory
        if (Build.VERSION.SDK_INT < 28) {
            httpConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            // If no X509 trust manager is found, the verifier is still set but the socket factory
            // is left unchanged.
            X509TrustManager trustManager = defaultTrustManager();
            if (trustManager != null) {
                httpConnection.setSSLSocketFactory(new SSLSocketFactoryCompat(trustManager));
            }
        }

        // A connection from the platform fallback is returned as its own HttpURLConnection, so no
        // delegate is involved.
        if (httpConnection instanceof HttpUrlConnectionWrapper) {
            return applyTimeout(((HttpUrlConnectionWrapper) httpConnection).connection, timeout);
        }

        // A proxy connection is not an HttpURLConnection, so it is wrapped in a delegate built
        // from the URL; https addresses get the Https variant.
        if (isHttps) {
            httpUrlConnectionDelegate = new HttpsUrlConnectionDelegate(url, httpConnection);
        } else {
            httpUrlConnectionDelegate = new HttpUrlConnectionDelegate(url, httpConnection);
        }

        return applyTimeout(httpUrlConnectionDelegate, timeout);
    }

    /**
     * Applies a positive timeout as both connect and read timeout, then returns the connection.
     */
    private static HttpURLConnection applyTimeout(HttpURLConnection connection, int timeout) {
        // A timeout of 5000 sets both the connect and read limits to 5000 ms. Zero or a negative
        // value leaves the connection's own defaults.
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        return connection;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system default trust
            // store. The first X509TrustManager found is returned, or null if there is none or a
            // security exception occurs.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
