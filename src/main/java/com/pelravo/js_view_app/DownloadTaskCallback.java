/*
 * Writes the result of a DownloadTask's transfer into that task's info map: byte counts on
 * progress, and a final status on failure or completion. The final status makes the task's polling
 * loop return. Both outcomes also clear the manager's shared handler field.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.util.Map;

public final class DownloadTaskCallback implements JSViewHttpRequester.HttpProgressDownloadCallback {
    public final DownloadTask owner;

    public DownloadTaskCallback(final DownloadTask mTask) {
        this.owner = mTask;
    }

    @Override
    public final void onFail(Exception exception) {
        final DownloadTask task = this.owner;
        task.manager.handler = null;
        Log.d("jDownloadManager", "Download apk failed, net error");
        Map info = task.info;
        info.put("status", task.manager.STATUS_ERROR);
    }

    @Override
    public final void onProgress(long length, long progress) {
        Log.d("jDownloadManager", "total:" + length + ", current:" + progress);
        final DownloadTask task = this.owner;
        task.info.put("downloaded", progress);
        task.info.put("length", length);
    }

    @Override
    public final void onResponse(Object path) {
        File f = (File) path;
        final DownloadTask task = this.owner;
        task.manager.handler = null;
        final Map info = task.info;
        // An empty md5 skips verification and marks the entry finished. Otherwise the file at the
        // stored path must pass MathProxy.checkMd5sum against the stored md5. The md5 key must
        // hold a String.
        if (((String) info.get("md5")).isEmpty() || MathProxy.checkMd5sum((String) info.get("path"), (String) info.get("md5"))) {
            Log.d("jDownloadManager", "Download apk success");
            // Sets downloaded to length, so a finished entry shows full progress.
            info.put("downloaded", info.get("length"));
            info.put("status", task.manager.STATUS_FINISHED);
        } else {
            Log.d("jDownloadManager", "Download apk failed, md5 check error");
            info.put("status", task.manager.STATUS_ERROR);
        }
    }
}
