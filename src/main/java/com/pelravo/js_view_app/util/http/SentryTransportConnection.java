package com.pelravo.js_view_app.util.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import io.sentry.ILogger;
import io.sentry.l_2;
import io.sentry.protocol.s_2;
import io.sentry.r3;
import io.sentry.w3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import binding.ServiceBinding;
import util.CommonUtils;
import httprequest.RequestHeaders;
import httprequest.RequestUrl;
import openid.OpenIdService;
import openid.OpenIdServiceProxy;
import stats.H5StatReporter;
import streams.FileStreamFactory;

/**
 * Each field holds a different type depending on which constructor built the object. Every method
 * casts the fields to the type its own constructor stored, so mixing constructors and methods
 * fails with ClassCastException.
 */
public final class SentryTransportConnection implements HttpConnection {
    public Object requestUrl;
    public Object connection = null;
    public Object body;
    public Object hostHeader;
    public Object sslSocketFactory;

    public SentryTransportConnection() {
        this.connection = null;
        this.requestUrl = null;
        this.hostHeader = null;
        this.body = new Object();
        this.sslSocketFactory = new ServiceBinding(this);
    }

    // Queries the OUID over the IOpenID binder using the package name and its signing certificate's SHA1.
    public final String getOuid(Context context) throws RemoteException {
        // The package name and signature hash are cached in fields, so later calls skip the
        // PackageManager lookup. A null hash is recomputed on every call.
        if (TextUtils.isEmpty((String) this.requestUrl)) {
            this.requestUrl = context.getPackageName();
        }
        if (TextUtils.isEmpty((String) this.hostHeader)) {

            String str = (String) this.requestUrl;
            Signature[] signatureArr;
            try {
                signatureArr = context.getPackageManager().getPackageInfo(str, 64).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                signatureArr = null;
            }
            String str2 = null;
            // Only the first signing certificate is hashed. If the lookup fails or there are no
            // signatures, a null hash is sent to the service.
            if (signatureArr != null && signatureArr.length > 0) {
                byte[] byteArray = signatureArr[0].toByteArray();
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                    if (messageDigest != null) {
                        byte[] digest = messageDigest.digest(byteArray);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : digest) {
                            // Setting bit 8 forces three hex digits so the leading zero survives.
                            // For example, 0x0A becomes "10a", and substring(1, 3) keeps "0a".
                            sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
                        }
                        str2 = sb.toString();
                    }
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                }
            }
            this.hostHeader = str2;
        }
        // Here the connection field must hold the OpenID service proxy, because the call goes
        // straight to its remote binder.
        final OpenIdService service = (OpenIdService) this.connection;
        String packageName = (String) this.requestUrl;
        String signature = (String) this.hostHeader;
        OpenIdServiceProxy proxy = (OpenIdServiceProxy) service;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        String readString;
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(packageName);
            data.writeString(signature);
            data.writeString("OUID");
            proxy.remote.transact(1, data, reply, 0);
            // This rethrows any exception raised on the service side before the result string is
            // read.
            reply.readException();
            readString = reply.readString();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
        // A null or empty reply is normalised to "" so callers never see null.
        return TextUtils.isEmpty(readString) ? "" : readString;
    }

    public final l_2 build() {
        // Here hostHeader holds the RequestUrl, and building is refused without one.
        if ((RequestUrl) this.hostHeader == null) {
            throw new IllegalStateException("url == null");
        }
        return new l_2(this);
    }

    public SentryTransportConnection(s_2 id, w3 primary, w3 secondary, io.sentry.c context, Boolean flag) {
        initContext(id, primary, secondary, context, flag);
    }

    public SentryTransportConnection(l_2 request) {
        this.sslSocketFactory = Collections.emptyMap();
        this.hostHeader = (RequestUrl) request.c_3;
        this.requestUrl = (String) request.h;
        this.body = (H5StatReporter) request.j;
        Map map = request.b;
        // An empty header map shares the immutable empty map. Otherwise the map is copied, so
        // edits here do not reach the source request.
        this.sslSocketFactory = map.isEmpty() ? Collections.emptyMap() : new LinkedHashMap(map);
        // The header builder goes into connection, which is what addHeader and removeHeader cast
        // to r3.
        this.connection = ((RequestHeaders) request.i).toBuilder();
    }

    public SentryTransportConnection(SentryTransportConnection other) {
        // The argument order mirrors initContext, so each field goes back into the same slot it
        // was read from.
        this((s_2) other.requestUrl, (w3) other.hostHeader, (w3) other.connection, copyOptions((io.sentry.c) other.sslSocketFactory), (Boolean) other.body);
    }

    private static io.sentry.c copyOptions(io.sentry.c source) {
        io.sentry.c copy;
        // The new c object is built from the source's fields. A null source stays null.
        if (source != null) {
            boolean mutable = source.c_3;
            Map keyValues = source.a;
            String str = source.b;
            ILogger iLogger = source.d;
            copy = new io.sentry.c(keyValues, str, mutable, iLogger);
        } else {
            copy = null;
        }
        return copy;
    }

    public SentryTransportConnection(URL url) {
        this.requestUrl = url.toString();
    }

    public SentryTransportConnection(int i) {
        initByKind(i);
    }

    @Override
    public final void addRequestProperty(String str, String str2) {
    }

    public void addHeader(String name, String value) {
        r3 headers = (r3) this.connection;
        // c removes existing entries for the name first, so this replaces the header instead of
        // adding another value.
        r3.b(name, value);
        headers.c(name);
        headers.a(name, value);
    }

    public void removeHeader(String name) {
        ((r3) this.connection).c(name);
    }

    @Override
    public final void connect() {
    }

    @Override
    public final void disconnect() {
        Object obj = this.connection;
        // Before openConnection2 runs, connection is null and this does nothing.
        if (((HttpURLConnection) obj) != null) {
            ((HttpURLConnection) obj).disconnect();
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
        // The first call to any response getter opens the connection and runs the request.
        openConnection2();
        return ((HttpURLConnection) this.connection).getContentLength();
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
        openConnection2();
        return ((HttpURLConnection) this.connection).getInputStream();
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return false;
    }

    @Override
    public final Certificate[] getLocalCertificates() {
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
        openConnection2();
        return ((HttpURLConnection) this.connection).getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        openConnection2();
        return ((HttpURLConnection) this.connection).getResponseMessage();
    }

    @Override
    public final Certificate[] getServerCertificates() {
        return new Certificate[0];
    }

    private void initContext(s_2 id, w3 primary, w3 secondary, io.sentry.c context, Boolean flag) {
        this.requestUrl = id;
        this.hostHeader = primary;
        this.connection = secondary;
        this.sslSocketFactory = context;
        this.body = flag;
    }

    private void initByKind(int i) {
        // Kind 3 sets up a GET request with no headers. Every other kind takes the context path
        // with a fresh s_2 and w3.
        if (i != 3) {
            initContext(new s_2((UUID) null), new w3(), null, null, null);
            return;
        }
        this.sslSocketFactory = Collections.emptyMap();
        this.requestUrl = "GET";
        this.connection = new r3();
    }

    @Override
    public final void setConnectTimeout(int i) {
    }

    @Override
    public final void setDoInput(boolean z) {
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // The verifier is only stored here. openConnection2 applies it, so it must be set before
        // the first response getter is called.
        this.body = hostnameVerifier;
    }

    @Override
    public final void setInstanceFollowRedirects(boolean z) {
    }

    @Override
    public final void setReadTimeout(int i) {
    }

    public void setMethod(String method, H5StatReporter body) {
        if (method == null) {
            throw new NullPointerException("method == null");
        }
        if (method.length() == 0) {
            throw new IllegalArgumentException("method.length() == 0");
        }
        // The two checks run in this order. A body on a method that forbids one is rejected first,
        // and then the methods listed here must have one.
        if (body != null && !FileStreamFactory.permitsRequestBody(method)) {
            throw new IllegalArgumentException(CommonUtils.concat3("method ", method, " must not have a request body."));
        }
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                || method.equals("PROPPATCH") || method.equals("REPORT"))) {
            throw new IllegalArgumentException(CommonUtils.concat3("method ", method, " must have a request body."));
        }
        this.requestUrl = method;
        this.body = body;
    }

    @Override
    public final void setRequestMethod(String str) {
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // Only the Host header is kept, and it is applied when the connection opens. All other
        // properties are dropped.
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
    public synchronized void openConnection2() throws IOException {
        // The method is synchronized and opens a connection only while the field is null, so
        // concurrent getters share one request.
        if ((HttpURLConnection) this.connection == null) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL((String) this.requestUrl).openConnection();
            this.connection = httpURLConnection;
            String str = (String) this.hostHeader;
            if (str != null) {
                httpURLConnection.setRequestProperty("Host", str);
            }
            if (((HostnameVerifier) this.body) != null && (((HttpURLConnection) this.connection) instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) ((HttpURLConnection) this.connection)).setHostnameVerifier((HostnameVerifier) this.body);
            }
            if (((SSLSocketFactory) this.sslSocketFactory) != null && (((HttpURLConnection) this.connection) instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) ((HttpURLConnection) this.connection)).setSSLSocketFactory((SSLSocketFactory) this.sslSocketFactory);
            }

            // getResponseCode sends the request. The loop ends at the first response that is
            // neither 301 nor 302.
            while (((HttpURLConnection) this.connection).getResponseCode() == 301 || ((HttpURLConnection) this.connection).getResponseCode() == 302) {
                String headerField = ((HttpURLConnection) this.connection).getHeaderField("Location");
                if (TextUtils.isEmpty(headerField)) {
                    // With no Location header, the redirect response itself stays as the current
                    // connection.
                    return;
                }
                // Redirect targets are opened without the Host header, verifier or socket factory
                // set above.
                this.connection = (HttpURLConnection) new URL(headerField).openConnection();
            }
        }
    }

    public SentryTransportConnection(String str) {
        try {
            H5StatReporter.requireNonNull(str, "The DSN is required.");
            URI normalize = new URI(str).normalize();
            String scheme = normalize.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                throw new IllegalArgumentException("Invalid DSN scheme: " + scheme);
            }
            String userInfo = normalize.getUserInfo();
            if (userInfo != null && !userInfo.isEmpty()) {
                // A limit of -1 keeps trailing empty parts, so "key:" gives an empty secret rather
                // than null.
                String[] split = userInfo.split(":", -1);
                String str2 = split[0];
                this.body = str2;
                if (str2 != null && !str2.isEmpty()) {
                    this.connection = split.length > 1 ? split[1] : null;
                    String path = normalize.getPath();
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    // Example: the path "/path/42" gives the prefix "/path/" and the project id
                    // "42". A path of "/42" gives "/" and "42", and an empty path gives an empty
                    // id, which is rejected.
                    int lastIndexOf = path.lastIndexOf("/") + 1;
                    String substring = path.substring(0, lastIndexOf);
                    if (!substring.endsWith("/")) {
                        substring = substring.concat("/");
                    }
                    this.hostHeader = substring;
                    String substring2 = path.substring(lastIndexOf);
                    this.requestUrl = substring2;
                    if (substring2.isEmpty()) {
                        throw new IllegalArgumentException("Invalid DSN: A Project Id is required.");
                    }
                    this.sslSocketFactory = new URI(scheme, null, normalize.getHost(), normalize.getPort(), substring + "api/" + ((String) this.requestUrl), null, null);
                    return;
                }
                throw new IllegalArgumentException("Invalid DSN: No public key provided.");
            }
            throw new IllegalArgumentException("Invalid DSN: No public key provided.");
        } catch (Throwable th) {
            // Every failure, including the checks above, reaches the caller as an
            // IllegalArgumentException whose cause holds the original message.
            throw new IllegalArgumentException(th);
        }
    }

}
