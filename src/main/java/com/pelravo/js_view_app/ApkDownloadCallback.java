/*
 * Records the outcome of one download started by DownloadLoop in that entry's shared info map.
 * Progress calls store byte counts. A failure or a response clears the manager's handler, sets a
 * final status and increments currentIndex exactly once. That increment is the signal DownloadLoop
 * waits for before it starts the next entry.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.util.Map;

public final class ApkDownloadCallback implements JSViewHttpRequester.HttpProgressDownloadCallback {
    public final DownloadLoop owner;
    /**
     * The entry map held in jDownloadManager.downloadInfo; its status, downloaded and length keys
     * are written here.
     */
    public final Map info;

    public ApkDownloadCallback(final DownloadLoop folderPolyfill, final Map map) {
        this.owner = folderPolyfill;
        this.info = map;
    }

    @Override
    public final void onFail(Exception exception) {
        final DownloadLoop loop = this.owner;
        final jDownloadManager jobj = loop.manager;
        jobj.handler = null;
        Log.d("jDownloadManager", "Download apk failed, net error");
        final Map info = this.info;
        info.put("status", jobj.STATUS_ERROR);
        // Without this increment, currentIndex would still equal download_index, and DownloadLoop
        // would never search for another idle entry.
        loop.manager.currentIndex++;
    }

    @Override
    public final void onProgress(long length, long progress) {
        Log.d("jDownloadManager", "total:" + length + ", current:" + progress);
        final Long progressLong = progress;
        final Map info = this.info;
        info.put("downloaded", progressLong);
        info.put("length", length);
    }

    @Override
    public final void onResponse(Object path) {
        File f = (File) path;
        final DownloadLoop loop = this.owner;
        final jDownloadManager jobj = loop.manager;
        jobj.handler = null;
        final Map info = this.info;
        // An empty md5 skips verification, so the entry counts as finished. Otherwise
        // MathProxy.checkMd5sum is given the stored path and the expected md5. The md5 key must
        // hold a String, even an empty one.
        if (((String) info.get("md5")).isEmpty() || MathProxy.checkMd5sum((String) info.get("path"), (String) info.get("md5"))) {
            Log.d("jDownloadManager", "Download apk success");
            // Copies length into downloaded, so a finished entry shows full progress whatever the
            // last progress call reported.
            info.put("downloaded", info.get("length"));
            info.put("status", jobj.STATUS_FINISHED);
            loop.manager.currentIndex++;
            return;
        }
        Log.d("jDownloadManager", "Download apk failed, md5 check error");
        info.put("status", jobj.STATUS_ERROR);
        loop.manager.currentIndex++;
    }
}
