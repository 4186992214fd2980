/*
 * Per-entry download worker. While downloadRun is true it checks its own info map once a second
 * and drives one transfer according to the delete and pause flags. A delete flag cancels the
 * transfer, removes the file and the entry, and ends the loop. An error or finished status, set by
 * DownloadTaskCallback, ends the loop without cleanup.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.util.Map;

public final class DownloadTask implements Runnable {
    public final jDownloadManager manager;
    public final Map info;

    public DownloadTask(final jDownloadManager result, final Map jSONObject) {
        this.manager = result;
        this.info = jSONObject;
    }

    @Override
    public final void run() {
        // Local to this task, so it controls only this entry's transfer. It stays null until the
        // first unpaused pass starts the download.
        JSViewHttpRequester.DownloadControl handler = null;
        while (manager.downloadRun) {
            if ((Boolean) info.get("delete")) {
                if (handler != null) {
                    handler.cancel();
                }
                final File folderPolyfill = new File((String) info.get("path"));
                if (folderPolyfill.exists()) {
                    folderPolyfill.delete();
                }
                synchronized (manager.downloadInfo) {
                    // Locks downloadInfo so this removal cannot overlap with other code that
                    // synchronizes on the same list.
                    manager.downloadInfo.remove(info);
                }
                break;
            } else if (manager.STATUS_ERROR.equals(info.get("status")) || manager.STATUS_FINISHED.equals(info.get("status"))) {
                return;
            } else {
                if ((Boolean) info.get("pause")) {
                    if (handler != null) {
                        handler.pause();
                    }
                } else if (handler != null) {
                    handler.resume();
                }
                final File folderPolyfill2 = new File((String) info.get("path"));
                // A paused entry keeps its previous status. An entry that was paused before
                // starting opens no transfer until pause is cleared.
                if (!(Boolean) info.get("pause")) {
                    info.put("status", manager.STATUS_RUNNING);
                }
                if (handler == null) {
                    if (!(Boolean) info.get("pause")) {
                        handler = JSViewHttpRequester.downloadFile((String) info.get("url"), folderPolyfill2, new DownloadTaskCallback(this));
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
