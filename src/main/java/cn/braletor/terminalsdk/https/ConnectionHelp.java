/*
 * Static helpers for one request, used in order. checkUrl accepts only absolute http(s) urls.
 * handleUrl appends the GET parameters to the query. handleConnection opens the connection,
 * through a proxy when the option has one. setConnectParam sets the method, headers and cookies
 * before anything is sent. The option's charset drives both the URL encoding and the Content-Type.
 */
package cn.braletor.terminalsdk.https;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Builds the URL and the connection of one HttpsRequestThread request from its HttpTaskOption.
 */
class ConnectionHelp {

    /**
     * For a GET the params are added to the query, each name and value URL-encoded with the
     * option's charset.
     */
    static URL handleUrl(String url, HttpTaskOption option) throws IOException {
        Map params = option.getParams();
        if (option.getRequestEnum() == RequestEnum.GET && params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            sb.append(url.contains("?") ? "&" : "?");
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys and values go through String.valueOf, so a null value is sent as the text
                // "null"; the pairs follow the map's iteration order.
                sb.append(encode(entry.getKey(), option)).append('=').append(encode(entry.getValue(), option));
                if (it.hasNext()) {
                    sb.append('&');
                }
            }
            url = sb.toString();
        }
        return new URL(url);
    }

    private static String encode(Object value, HttpTaskOption option) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), option.getCharSet());
    }

    /**
     * Opens the connection through the option's proxy, if any; an https connection gets a TLS
     * context of its own.
     */
    static HttpURLConnection handleConnection(URL url, HttpTaskOption option)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpURLConnection conn = (HttpURLConnection) (option.getProxy() != null
                ? url.openConnection(option.getProxy()) : url.openConnection());
        if (conn instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // init(null, null, null) uses the platform's default key managers, trust managers and
            // random source, and the factory is set on this connection only.
            sslContext.init(null, null, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        return conn;
    }

    /**
     * Method, headers, charset and cookies of the request; a POST also gets doOutput.
     */
    static void setConnectParam(HttpTaskOption option, HttpURLConnection conn) throws IOException {
        // The method must be set before the connection is made; the enum names GET and POST are
        // the exact HTTP method words.
        conn.setRequestMethod(option.getRequestEnum().name());
        conn.setRequestProperty("Charset", option.getCharSet());
        if (option.getRequestEnum() == RequestEnum.POST) {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=" + option.getCharSet());
            if (option.isChunked()) {
                // A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
                // POST body is streamed instead of buffered to learn its length.
                conn.setChunkedStreamingMode(0);
            }
        }
        Map headers = option.getHeaders();
        if (headers != null) {
            for (Object o : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Entries with a null key or value are skipped; a header that was already set
                // above, such as Content-Type, is replaced by the option's value.
                if (entry.getKey() != null && entry.getValue() != null) {
                    conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        CookieManager cookieManager = option.getCookieManager();
        if (cookieManager != null) {
            List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                // Each cookie's toString, joined by ";" with no space between cookies.
                conn.setRequestProperty("Cookie", TextUtils.join(";", cookies));
            }
        }
    }

    /**
     * True for an absolute http or https url.
     */
    static boolean checkUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
