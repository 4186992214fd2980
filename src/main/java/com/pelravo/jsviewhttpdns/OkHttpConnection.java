/*
 * Adapts an OkHttp client to the HttpConnection interface by collecting settings first and sending
 * one request later. Client settings such as timeouts, redirects, the hostname verifier and the
 * SSL factory go into a builder copied from the given client. The method, body and header values
 * go into a Request.Builder and a map of header lists. The first call that needs the response
 * (getResponseCode, getResponseMessage, getContentLength or getInputStream) runs execute, which
 * builds the client, copies the stored headers onto the request and runs it synchronously. Later
 * calls reuse the cached Response, so settings changed after that point no longer apply, and the
 * header getters return null until then.
 */
package com.pelravo.jsviewhttpdns;

import com.pelravo.js_view_app.util.http.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpConnection implements HttpConnection {
    /**
     * Created lazily by getOutputStream or by a setRequestMethod call other than GET or HEAD. The
     * stream that getOutputStream hands out is this object's buffer field.
     */
    public ByteArrayRequestBody mRequestBody;
    /**
     * Cached result of execute; once it is non-null the request is never sent again by this
     * instance.
     */
    public Response mResponse;
    public final Request.Builder mRequestBuilder;
    /**
     * Maps a header name to its list of values. Keys are matched exactly as given, so "Accept" and
     * "accept" are separate entries here.
     */
    public final HashMap mRequestProperties;
    public final OkHttpClient.Builder mClientBuilder;
    /**
     * Built from mClientBuilder on the first execute and reused after that.
     */
    public OkHttpClient mClient;
    /**
     * Only reported back by getRequestMethod; the method actually sent is whatever was last passed
     * to mRequestBuilder.method.
     */
    public String mRequestMethod;

    @Override
    public final void connect() throws IOException {
        // No network work happens here; the request is deferred until a response getter calls
        // execute.
        if (this.mRequestBuilder == null) {
            throw new IOException("connection is null");
        }
    }

    @Override
    public final boolean getDoInput() {
        return true;
    }

    @Override
    public final boolean usingProxy() {
        return false;
    }

    @Override
    public final void setDoInput(boolean flag) {
    }

    @Override
    public final void setUseCaches(boolean useCaches) {
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        // The first call switches the request to POST with an empty body object, and later calls
        // return the same buffer. If setRequestMethod("PUT") already created the body, the method
        // stays PUT because mRequestBody is non-null.
        if (this.mRequestBuilder != null) {
            if (this.mRequestBody == null) {
                ByteArrayRequestBody byteArrayRequestBody = new ByteArrayRequestBody();
                this.mRequestBody = byteArrayRequestBody;
                this.mRequestBuilder.method("POST", byteArrayRequestBody);
            }
            return this.mRequestBody.buffer;
        }
        throw new IOException("connection is null");
    }

    @Override
    public final void setConnectTimeout(int connectTimeout) {
        // The value is in milliseconds, so 5000 means five seconds. Like every client setting, it
        // only counts if set before execute builds the client.
        this.mClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void setInstanceFollowRedirects(boolean followRedirects) {
        OkHttpClient.Builder clientBuilder = this.mClientBuilder;
        clientBuilder.followRedirects(followRedirects);
    }

    @Override
    public final void setReadTimeout(int readTimeout) {
        this.mClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void setRequestMethod(String method) {
        ByteArrayRequestBody byteArrayRequestBody;
        // GET and HEAD carry no body, so any existing body is dropped, including one obtained
        // through getOutputStream. Other methods reuse the current body or get an empty one,
        // because OkHttp's Request.Builder rejects methods such as POST without a body.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            byteArrayRequestBody = null;
            this.mRequestBody = null;
        } else {
            byteArrayRequestBody = this.mRequestBody;
            if (byteArrayRequestBody == null) {
                byteArrayRequestBody = new ByteArrayRequestBody();
                this.mRequestBody = byteArrayRequestBody;
            }
        }
        this.mRequestBuilder.method(method, byteArrayRequestBody);
        this.mRequestMethod = method;
    }

    @Override
    public final void addRequestProperty(String key, String value) {
        // A known key gets the value appended; a new key goes through setRequestProperty as a
        // one-element list. For example, adding Accept=a and then Accept=b gives [a, b], and a
        // later set of Accept=c replaces that list with [c].
        HashMap hashMap = this.mRequestProperties;
        if (hashMap.containsKey(key)) {
            ((List) hashMap.get(key)).add(value);
        } else {
            setRequestProperty(key, value);
        }
    }

    @Override
    public final String getCipherSuite() {
        return null;
    }

    @Override
    public final int getConnectTimeout() {
        // Builds a throwaway client only to read back the configured value.
        return this.mClientBuilder.build().connectTimeoutMillis();
    }

    @Override
    public final long getContentLength() throws IOException {
        // Sends the request if needed. Returns 0 when the response has no body object, otherwise
        // OkHttp's value, which is -1 when the length is unknown.
        execute();
        Response response = this.mResponse;
        if (response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return 0L;
            }
            return responseBody.contentLength();
        }
        throw new IOException("connection is null");
    }

    @Override
    public final InputStream getErrorStream() {
        return null;
    }

    @Override
    public final String getHeaderField(String key) {
        // Never triggers execute, so it returns null until a response getter has run.
        Response response = this.mResponse;
        if (response != null) {
            return response.header(key);
        }
        return null;
    }

    @Override
    public final Map getHeaderFields() {
        Response response = this.mResponse;
        if (response == null) {
            return null;
        }
        Headers headers = response.headers();
        // Names are lowercased with Locale.US and the map also compares case-insensitively, so
        // "Content-Type" and "content-type" lines merge into one list in the order received.
        TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            String lowerCase = headers.name(i).toLowerCase(Locale.US);
            List list = (List) treeMap.get(lowerCase);
            if (list == null) {
                list = new ArrayList(2);
                treeMap.put(lowerCase, list);
            }
            list.add(headers.value(i));
        }
        return treeMap;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        // Sends the request if needed. A response without a body object throws the same
        // IOException as a missing response.
        execute();
        Response response = this.mResponse;
        if (response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                return responseBody.byteStream();
            }
        }
        throw new IOException("connection is null");
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        // Like getConnectTimeout, this reads the flag from a freshly built client.
        return this.mClientBuilder.build().followRedirects();
    }

    @Override
    public final Certificate[] getLocalCertificates() {
        return new Certificate[0];
    }

    @Override
    public final Certificate[] getServerCertificates() {
        return new Certificate[0];
    }

    @Override
    public final String getRequestMethod() {
        return this.mRequestMethod;
    }

    @Override
    public final Map getRequestProperties() {
        // Returns the live map, so a caller's changes to it alter the headers that execute sends.
        return this.mRequestProperties;
    }

    @Override
    public final String getRequestProperty(String key) {
        // Only the first value is returned, and only for the exact key spelling that was stored.
        List list = (List) this.mRequestProperties.get(key);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return (String) list.get(0);
    }

    @Override
    public final int getResponseCode() throws IOException {
        execute();
        Response response = this.mResponse;
        if (response != null) {
            return response.code();
        }
        throw new IOException("connection is null");
    }

    @Override
    public final String getResponseMessage() throws IOException {
        execute();
        Response response = this.mResponse;
        if (response != null) {
            return response.message();
        }
        throw new IOException("connection is null");
    }

    @Override
    public final void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        OkHttpClient.Builder clientBuilder = this.mClientBuilder;
        // Null is rejected before the builder is touched, so an earlier verifier stays in place.
        if (hostnameVerifier != null) {
            clientBuilder.hostnameVerifier(hostnameVerifier);
            return;
        }
        throw new NullPointerException("hostnameVerifier == null");
    }

    @Override
    public final void setRequestProperty(String key, String value) {
        // Replaces all earlier values for the key with a new one-element list.
        ArrayList arrayList = new ArrayList();
        arrayList.add(value);
        this.mRequestProperties.put(key, arrayList);
    }

    @Override
    public final void setSSLSocketFactory(SSLSocketFactory factory) {
        TrustManager[] trustManagers;
        try {
            // OkHttp's sslSocketFactory overload needs an X509TrustManager as well, so the
            // platform default is looked up. Calling init with a null KeyStore loads the system's
            // default trust store.
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init((KeyStore) null);
            trustManagers = instance.getTrustManagers();
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e2) {
            throw new RuntimeException(e2);
        }
        // The lookup must yield exactly one manager and it must be an X509TrustManager, otherwise
        // an IllegalStateException is thrown. The checked lookup exceptions above are rethrown
        // unchecked.
        if (trustManagers.length == 1 && (trustManagers[0] instanceof X509TrustManager)) {
            this.mClientBuilder.sslSocketFactory(factory, (X509TrustManager) trustManagers[0]);
            return;
        }
        throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
    }

    public final void execute() throws IOException {
        // The client is built once, so later changes to mClientBuilder do not reach this request.
        if (this.mClient == null) {
            this.mClient = this.mClientBuilder.build();
        }
        if (this.mResponse == null) {
            // Each stored value becomes its own header line through addHeader. For example,
            // Accept=[a, b] sends two Accept lines.
            for (Map.Entry entry : (Set<Map.Entry>) this.mRequestProperties.entrySet()) {
                String name = (String) entry.getKey();
                Iterator it = ((List) entry.getValue()).iterator();
                while (it.hasNext()) {
                    String value = (String) it.next();
                    this.mRequestBuilder.addHeader(name, value);
                }
            }
            // Blocks the calling thread until the response headers arrive. If the call throws, the
            // IOException propagates and mResponse stays null.
            Response response = this.mClient.newCall(this.mRequestBuilder.build()).execute();
            this.mResponse = response;
        }
    }

    @Override
    public final void disconnect() {
        // Closing the response releases its body and connection. It does nothing if no request was
        // sent, and the cached response is kept, so getters still return its values.
        Response response = this.mResponse;
        if (response != null) {
            response.close();
        }
    }

    /**
     * newBuilder copies the given client's configuration, so the setters here leave the shared
     * client unchanged. HttpUrl.get throws IllegalArgumentException for URLs that are not http or
     * https. The method starts as GET, which matches Request.Builder's default.
     */
    public OkHttpConnection(OkHttpClient okHttpClient, URL url) {
        this.mRequestProperties = new HashMap();
        this.mRequestMethod = "GET";
        Request.Builder requestBuilder = new Request.Builder();
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        String urlString = url.toString();
        requestBuilder.url(HttpUrl.get(urlString));
        this.mRequestBuilder = requestBuilder;
        this.mClientBuilder = okHttpClient.newBuilder();
    }
}
