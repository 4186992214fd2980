/*
 * Downloads one plugin file over HTTP on a worker thread, trying the primary URL first and then
 * each backup URL until one works or the task is cancelled. call drives the retries around
 * download. download sends a GET with any WebView cookies, streams the body into saveDir/fileName,
 * and reports start, progress and completion to the PluginInstaller listener. Cancellation is
 * checked between steps through a volatile flag or the thread's interrupt status. abort deletes
 * the partial file and marks the matching plugin entity as failed.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.pelravo.js_view_app.util.http.HttpConnection;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import app.plugin.PluginInstaller;
import app.plugin.PluginManager;
import model.PluginEntity;
import charrange.FileUtils2;
import request.HttpRequest2;
import request.HttpResponse;

/**
 * http下载插件的具体任务,主要还是下载插件到本地
 */
public final class DownloadTask implements Callable{

    private final String DOWNLOAD_TAG = "DownloadTask";

    /**
     * Set from another thread to stop the download; volatile so the worker's polling in
     * isCancelled sees the write without locking.
     */
    public volatile boolean cancelled = false;

    public final boolean notify;
    /**
     * Tried in order by call only after the primary URL returns -4; null means no retries.
     */
    public final String[] backupUrls;
    /**
     * Optional; every callback, and the entity cleanup in abort, is skipped when null.
     */
    public final PluginInstaller listener;
    public final String url;
    public final String saveDir;
    public final String fileName;

    /**
     * Taken from Content-Length, or 0 when the header is absent or empty.
     */
    public long totalSize;
    public long downloadedSize;

    public DownloadTask(String paramString1, String[] paramArrayOfString, String paramString2, String paramString3, boolean paramBoolean, PluginInstaller paramPluginInstaller) {
        this.url = paramString1;
        this.saveDir = paramString2;
        this.fileName = paramString3;
        this.listener = paramPluginInstaller;
        this.notify = paramBoolean;
        this.backupUrls = paramArrayOfString;
    }

    /**
     * Returns 3 on success and -11 whenever cancellation is seen at any checkpoint. It returns -4
     * for a non-200 response or for any exception not caused by cancellation.
     */
    public final int download(String paramString) {
        String str = saveDir;
        // Reset on each attempt so a backup URL's progress does not add to bytes counted from an
        // earlier failed URL.
        downloadedSize = 0L;

        if (isCancelled()) {
            abort(null);
            return -11;
        }

        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        File localFile = null;
        try {
            HttpRequest2 httpData = new HttpRequest2();
            httpData.url = paramString;
            httpData.method = "GET";
            String cookie;
            // A cookie lookup failure is logged, and the request goes out without a Cookie header
            // instead of failing.
            try {
                cookie = CookieManager.getInstance().getCookie(paramString);
            } catch (Exception e) {
                SentryLogcatAdapter.e(DOWNLOAD_TAG, "getCookie error.", e);
                cookie = null;
            }
            if (cookie != null && !cookie.isEmpty()) {
                httpData.headers.put("Cookie", cookie);
            }
            HttpResponse response = PluginManager.hintFactory.doRequest(httpData);

            // Checked again after the blocking request, since a cancel may arrive while waiting
            // for the response.
            if (isCancelled()) {
                abort(null);
                return -11;
            }
            HttpResponse localy2 = response;
            int code = localy2.getResponseCode();
            Log.d(DOWNLOAD_TAG, "code = " + code);
            if (code == 200) {

                String contentLen = "";
                // The connection type depends on mode: mode 2 holds an HttpURLConnection, and any
                // other mode holds an HttpConnection, so the cast must match.
                switch (localy2.mode) {
                    case 2:
                        contentLen = ((HttpURLConnection) localy2.connection).getHeaderField("Content-Length");
                        break;
                    default:
                        contentLen = ((HttpConnection) localy2.connection).getHeaderField("Content-Length");
                }

                if (TextUtils.isEmpty(contentLen))
                    totalSize = 0L;
                else {
                    // A non-numeric header throws NumberFormatException, which lands in the catch
                    // below and yields -4.
                    totalSize = Long.parseLong(contentLen);
                }
            } else {
                return -4;
            }

            if (listener != null) {
                listener.reportDownloadStarted(url, downloadedSize, totalSize, notify);
            }

            File file = new File(str);
            // The whole save directory is wiped and recreated, so nothing left from an earlier
            // attempt remains before writing starts.
            if (file.exists())
                FileUtils2.deleteRecursively(file);
            file.mkdirs();
            String savePath = str + File.separator + fileName;
            localFile = new File(savePath);
            if (!localFile.exists())
                localFile.createNewFile();

            randomAccessFile = new RandomAccessFile(savePath, "rw");
            inputStream = localy2.getInputStream();
            // Reads use a 1 MiB buffer; each chunk is written and counted before the progress
            // callback.
            byte[] arrayOfByte = new byte[1024 * 1024];
            int readBytes = 0;

            while ((readBytes = inputStream.read(arrayOfByte)) > 0) {
                // Checked per chunk, so a cancel stops the transfer within one buffer and deletes
                // the partial file.
                if (isCancelled()) {
                    abort(localFile);
                    return -11;
                }

                randomAccessFile.write(arrayOfByte, 0, readBytes);

                this.downloadedSize += readBytes;

                if (listener != null) {
                    listener.reportDownloading(url, downloadedSize, totalSize, notify);
                }

            }

            if (isCancelled()) {
                abort(localFile);
                return -11;
            }

            if (listener != null) {
                // When the size is unknown, the bytes actually received are passed as the size;
                // e.g. totalSize 0 with 5242880 bytes read passes 5242880.
                if (totalSize <= 0)
                    listener.installPlugin(url, downloadedSize, saveDir, fileName, notify);
                else
                    listener.installPlugin(url, totalSize, saveDir, fileName, notify);
            }

            return 3;
        } catch (Exception e) {
            // An interrupt can surface as an exception from read, so cancellation is checked first
            // to return -11 and clean up instead of logging an error.
            if (isCancelled()) {
                Log.d(DOWNLOAD_TAG, "download cancelled (interrupt or cancel flag).", e);
                abort(localFile);
                return -11;
            }

            SentryLogcatAdapter.e(DOWNLOAD_TAG, "error. ", e);

        } finally {

            // Streams are closed only if the output file was opened; errors while closing are
            // ignored.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    inputStream.close();
                } catch (Exception e2) {
                    // Ignore
                }
            }
        }

        // Reached only after a caught non-cancel exception; a cancel that arrives by now still
        // returns -11.
        if (isCancelled()) {
            abort(localFile);
            return -11;
        }

        return -4;
    }

    public final boolean isCancelled() {
        // isInterrupted does not clear the interrupt flag, so once the thread is interrupted every
        // later check in this task also reports cancelled.
        return this.cancelled || Thread.currentThread().isInterrupted();
    }

    /**
     * Null skips file deletion; this path is used when cancellation comes before any file exists.
     */
    public final void abort(File paramFile) {
        if ((paramFile != null) && (paramFile.exists())) {
            paramFile.delete();
        }

        PluginInstaller localPluginInstaller = this.listener;
        if (localPluginInstaller != null) {
            PluginManager localPluginManager = localPluginInstaller.pluginManager;
            // Looked up by download URL first and then by fileName; if neither matches, only the
            // file deletion takes effect.
            PluginEntity localPluginEntity = PluginManager.findByDownloadUrl(url, notify);
            if (localPluginEntity == null) {
                localPluginEntity = PluginManager.getEntity(fileName, false);
                if (localPluginEntity == null)
                    return;
            }

            String str = localPluginEntity.packageName;
            localPluginEntity.state = -11;
            // Pending callbacks for the package fail with -11 before the entity leaves its map.
            PluginManager.failPendingCallbacks(str, localPluginEntity.preload, -11, saveDir);

            // Preloaded plugins are removed silently; normal plugins also send the -11 state
            // through the manager.
            if (localPluginEntity.preload)
                PluginManager.preLoadPluginMap.remove(str);
            else {
                PluginManager.pluginMap.remove(str);
                localPluginManager.sendStateMessage(-11, localPluginEntity);
            }
        }
    }

    @Override
    public final Object call() {
        // A -11 from any attempt ends the task at once, with no retries or status update.
        int res = download(url);
        if (res == -11)
            return res;

        if ((res == -4) && (backupUrls != null)) {
            for (String backupUrl : backupUrls) {
                if (isCancelled()) {
                    abort(null);
                    return -11;
                }

                Log.d(DOWNLOAD_TAG, "use backup download url.");
                res = download(backupUrl);
                if (res == -11)
                    return res;

                // Any result other than -4 stops the backup loop; a -4 moves on to the next URL.
                if (res != -4)
                    break;
            }

        }

        // The listener gets status -3 only when every URL failed; e.g. a primary and two backups
        // that all return -4 end here.
        if ((res == -4) && (listener != null)) {
            listener.updateStatus(url, saveDir, fileName, notify, -3);
        }

        return res;
    }
}
