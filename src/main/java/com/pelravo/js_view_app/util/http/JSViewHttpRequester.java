/*
 * Static HTTP helper that runs blocking requests on a shared cached thread pool and delivers
 * results to callbacks on the Android main thread through a Handler. A text request takes the path
 * getText(url, callback), then HttpResponseTask on the pool, then fetchTextAsync and getText(url),
 * and finally an HttpResponseTask or TaskDispatcher posted to the main thread. downloadFile hands
 * the URL, the target file, a PausableDownloadControl and the callback to a TaskRunnable on the
 * pool; startDownload reads that control's paused and cancelled flags between chunks. Connections
 * come from sHttpProxy when it is set, otherwise from the built-in proxy, which also serves
 * whenever the chosen proxy returns null.
 */
package com.pelravo.js_view_app.util.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.plugin.TaskDispatcher;

import com.solvetra.jsview.JsViewPlugin;
import com.solvetra.jsview.JsViewPluginInterface;
import com.pelravo.js_view_app.TaskRunnable;
import com.pelravo.js_view_app.util.Common;

import io.sentry.instrumentation.file.SentryFileOutputStream;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSViewHttpRequester
{
    private final static String TAG = "JSViewHttpRequester";
    /**
     * Bound to the main looper, so every Runnable posted here from a worker thread runs its
     * callback on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static
    {
        Log.d(TAG, "registerCreator！");
        // Runs once when the class is initialised. The factory ignores the requested type and
        // returns a new HttpUrlResolver each time.
        JsViewPlugin.registerCreator(JsViewPluginInterface.Type.URLResolve, type -> new HttpUrlResolver());
    }

    public interface HttpResponseCallback<T>
    {
        void onResponse(T t);

        void onFail(Exception e);
    }

    /**
     * onProgress receives the connection's reported content length and the running count of bytes
     * written, once per chunk.
     */
    public interface HttpProgressDownloadCallback<T> extends HttpResponseCallback<T>
    {
        void onProgress(long total, long current);
    }

    private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();
    private static final JSViewHttpProxy sInternalHttpProxy = new io.sentry.hints.i(null);
    /**
     * Worker threads read this each time they open a connection; null selects the built-in proxy.
     */
    static JSViewHttpProxy sHttpProxy;

    public static void setHttpProxy(JSViewHttpProxy httpProxy)
    {
        sHttpProxy = httpProxy;
    }

    public static JSViewHttpProxy getHttpProxy()
    {
        return sHttpProxy;
    }

    public static void getText(String url, HttpResponseCallback<String> httpResponseCallback)
    {
        // Returns at once; the callback fires later on the main thread with the body or the
        // exception.
        sExecutorService.execute(new HttpResponseTask(url, httpResponseCallback));
    }

    public interface DownloadControl
    {
        void resume();

        void pause();

        void cancel();
    }

    public static DownloadControl downloadFile(String url, File local, HttpProgressDownloadCallback<File> httpResponseCallback)
    {
        final PausableDownloadControl downloadControl = new PausableDownloadControl();
        // The control is returned before the transfer starts, so a caller can pause or cancel it
        // right away.
        sExecutorService.execute(new TaskRunnable(url, local, downloadControl, httpResponseCallback));
        return downloadControl;
    }

    private static void fetchTextAsync(HttpResponseCallback<String> httpResponseCallback, String url)
    {
        try
        {
            // Blocks the pool thread. Both outcomes are posted to the main thread rather than
            // delivered here.
            final String text = getText(url);
            MAIN_HANDLER.post(new HttpResponseTask(httpResponseCallback, text));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MAIN_HANDLER.post(new TaskDispatcher(httpResponseCallback, e, 15));
        }
    }

    public static void startDownload(String url, File local, PausableDownloadControl downloadControl, HttpProgressDownloadCallback<File> httpResponseCallback) {
        InputStream is = null;
        FileOutputStream fos = null;
        FileOutputStream fileOutputStream = null;
        HttpConnection connection = null;
        try {
            // The configured proxy is used first; the built-in proxy is used if none is set or the
            // configured one returns null.
            JSViewHttpProxy httpProxy = sHttpProxy != null ? sHttpProxy : sInternalHttpProxy;
            final URL URL = new URL(url);
            connection = httpProxy.openConnection(URL);
            if (connection == null) {
                connection = sInternalHttpProxy.openConnection(URL);
            }

            // Below Android P the connection gets the default hostname verifier and an
            // SSLSocketFactoryCompat built on TrustAllManager, whose checks defer to the system
            // trust store. From P onward the connection keeps its own TLS defaults.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                connection.setSSLSocketFactory(new SSLSocketFactoryCompat(new TrustAllManager()));
            }

            connection.getResponseCode();
            // Only 2xx is accepted. For example, a 304 or 404 throws here and lands in the catch,
            // which reports failure before any file is opened.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IOException("Response code :" + connection.getResponseCode());
            }

            long downloadedBytes = 0;
            int bytesRead = 0;
            byte[] buffer = new byte[2048];
            // Read once before the body and passed unchanged to every progress call.
            long total = connection.getContentLength();
            Log.d("download", "total------>" + total);
            is = connection.getInputStream();

            // Opening the stream creates or truncates the target file. Writes then go through the
            // Sentry wrapper so the file I/O is instrumented.
            fos = new FileOutputStream(local);
            fileOutputStream = SentryFileOutputStream.Factory.create(fos, local);
            while((bytesRead = is.read(buffer)) != -1) {
                // Cancel is checked after each read, so the chunk just read is not written. No
                // completion or failure callback is posted on this path, but the finally block
                // still disconnects and closes.
                if (downloadControl.cancelled) {
                    return;
                }

                // Wait while paused, still honouring a cancel request
                while(downloadControl.paused) {
                    if (downloadControl.cancelled) {
                        return;
                    }

                    try {
                        // Polls once a second. An interrupt is only printed and the wait
                        // continues, so only resume or cancel ends the pause.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Example: reads of 2048, 2048 and 500 bytes produce progress posts of 2048, 4096
                // and 4596, all against the same total.
                downloadedBytes += (long)bytesRead;
                fileOutputStream.write(buffer, 0, bytesRead);
                // Each chunk posts its own DownloadProgressTask holding copied values, so the main
                // thread gets one onProgress per chunk, in order.
                HttpProgressDownloadCallback<File> finalHttpResponseCallback = httpResponseCallback;
                long finalTotal = total;
                long finalDownloadedBytes = downloadedBytes;
                MAIN_HANDLER.post(new DownloadProgressTask(finalHttpResponseCallback, finalTotal, finalDownloadedBytes));
            }

            // Flushed before completion is posted so the written bytes have left the stream's
            // buffers by the time the callback runs.
            fileOutputStream.flush();
            // Hands the local File to the callback on the main thread; returning here still runs
            // the finally block.
            MAIN_HANDLER.post(new TaskDispatcher(httpResponseCallback, local, 13));
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure is posted to the callback on the main thread, whether it is a malformed
            // URL, a connection error, a non-2xx status or a write error.
            MAIN_HANDLER.post(new TaskDispatcher(httpResponseCallback, ex, 14));
        } finally {
            try {
                // An IOException from closing the file is swallowed so it cannot replace the
                // outcome already posted.
                if (connection != null) {
                    connection.disconnect();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    public static void fetchText(HttpResponseCallback<String> httpResponseCallback, String url)
    {
        // Called from HttpResponseTask on a pool thread, and the whole request runs synchronously
        // here.
        fetchTextAsync(httpResponseCallback, url);
    }

    /**
     * The notify helpers call the callback directly on whatever thread invokes them.
     * DownloadProgressTask and HttpResponseTask invoke them after being posted to MAIN_HANDLER.
     */
    public static void notifyResponse(HttpResponseCallback httpResponseCallback, String text)
    {
        httpResponseCallback.onResponse(text);
    }

    public static void notifyFailure(HttpResponseCallback httpResponseCallback, Exception e)
    {
        httpResponseCallback.onFail(e);
    }

    public static void notifyDownloadProgress(HttpProgressDownloadCallback httpResponseCallback, long total, long downloaded)
    {
        httpResponseCallback.onProgress(total, downloaded);
    }

    public static void notifyDownloadComplete(HttpProgressDownloadCallback httpResponseCallback, File local)
    {
        httpResponseCallback.onResponse(local);
    }

    public static void notifyDownloadFailure(HttpProgressDownloadCallback httpResponseCallback, Exception e)
    {
        httpResponseCallback.onFail(e);
    }

    public static String getText(String url) throws IOException
    {
        // Connection selection and the pre-P TLS setup match startDownload.
        JSViewHttpProxy httpProxy = sHttpProxy != null ? sHttpProxy : sInternalHttpProxy;
        final URL URL = new URL(url);
        HttpConnection connection = httpProxy.openConnection(URL);
        if (connection == null) {
            connection = sInternalHttpProxy.openConnection(URL);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            connection.setSSLSocketFactory(new SSLSocketFactoryCompat(new TrustAllManager()));
        }
        // The private overload checks the status, reads the body and always disconnects.
        return getText(connection);
    }

    /**
     * Both checks delegate to checkTrusted, so client and server chains are judged by the same
     * platform default trust manager.
     */
    public static class TrustAllManager implements X509TrustManager
    {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            checkTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            checkTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // An empty list advertises no acceptable issuers.
            return new X509Certificate[0];
        }
    }

    // The system trust store decides which certificates are accepted.
    private static void checkTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trusted CAs.
            tmf.init((KeyStore) null);

            X509TrustManager defaultTrustManager = null;
            // Takes the first X509TrustManager found. A new factory is built on every check, so
            // nothing is cached between handshakes.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }

            if (defaultTrustManager != null) {
                defaultTrustManager.checkServerTrusted(chain, authType);
            } else {
                throw new CertificateException("No X509TrustManager found");
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Setup failures are rethrown as CertificateException, so the check fails rather than
            // passing.
            throw new CertificateException("Failed to initialize TrustManager", e);
        }
    }

    private static String getText(HttpConnection connection) throws IOException
    {
        try {
            // Reading the response code sends the request if it has not been sent yet. A non-2xx
            // status throws, and finally still disconnects.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IOException("Response code :" + connection.getResponseCode());
            }
            // The body is read fully into a String before finally disconnects.
            return Common.InputStreamToString(connection.getInputStream());
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Unlike getText, this returns the connection after connect(), so the caller owns it and must
     * read and disconnect it.
     */
    public static HttpConnection getHttpConnection(String url) throws IOException
    {
        JSViewHttpProxy httpProxy = sHttpProxy != null ? sHttpProxy : sInternalHttpProxy;
        final URL URL = new URL(url);
        HttpConnection connection = httpProxy.openConnection(URL);
        if (connection == null)
        {
            connection = sInternalHttpProxy.openConnection(URL);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            connection.setSSLSocketFactory(new SSLSocketFactoryCompat(new TrustAllManager()));
        }
        connection.connect();
        return connection;
    }
}
