/*
 * Serial download worker for jDownloadManager. While downloadRun is true it wakes once a second,
 * removes entries flagged delete, and starts the next idle, unpaused entry if none is in flight.
 * It shares currentIndex, download_index and handler with the manager. ApkDownloadCallback
 * advances currentIndex when a download ends, which tells this loop to look for another entry.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.util.Map;

public final class DownloadLoop implements Runnable {
    public final jDownloadManager manager;

    public DownloadLoop(final jDownloadManager result) {
        this.manager = result;
    }

    @Override
    public final void run() {
        final jDownloadManager jobj = this.manager;
        // download_index -1 means nothing is running, so on the first pass currentIndex 0 differs
        // from it and a search begins.
        jobj.currentIndex = 0;
        jobj.download_index = -1;
        jobj.handler = null;
        while (jobj.downloadRun) {
            // Walking backwards keeps the lower indices valid while entries are removed.
            for (int i = jobj.downloadInfo.size() - 1; i >= 0; i--) {
                final Map map = (Map) jobj.downloadInfo.get(i);
                if ((Boolean) map.get("delete")) {
                    if (map.get("status").equals(jobj.STATUS_RUNNING)) {
                        jobj.handler.cancel();
                        jobj.handler = null;
                    }
                    final File folderPolyfill = new File(((String) map.get("path")));
                    if (folderPolyfill.exists()) {
                        folderPolyfill.delete();
                    }
                    jobj.downloadInfo.remove(i);
                    // Shifts the indices so they keep pointing at the same entries. Example: with
                    // download_index 3 and currentIndex 4, removing index 1 gives 2 and 3. If the
                    // running entry at i is deleted while both indices are i, currentIndex stays
                    // at i and download_index becomes i-1. The next search then starts on the
                    // entry that moved into slot i.
                    if (jobj.download_index >= i) {
                        jobj.download_index = jobj.download_index - 1;
                    }
                    if (jobj.currentIndex > i) {
                        jobj.currentIndex--;
                    }
                }
            }
            Log.d("jDownloadManager", "current index:" + jobj.currentIndex + ", download index:" + jobj.download_index);
            // Equal indices mean the entry at currentIndex has been started and its callback has
            // not yet advanced currentIndex.
            if (jobj.currentIndex != jobj.download_index) {
                while (true) {
                    if (jobj.currentIndex >= jobj.downloadInfo.size()) {
                        break;
                    }
                    Map map2 = (Map) jobj.downloadInfo.get(jobj.currentIndex);
                    if (map2.get("status").equals(jobj.STATUS_IDLE) && !(Boolean) map2.get("pause")) {
                        jobj.download_index = jobj.currentIndex;
                        break;
                    }
                    // Skips any entry that is not idle or is paused. If nothing qualifies,
                    // currentIndex stops at downloadInfo.size(), so entries appended later are
                    // found on a later pass.
                    jobj.currentIndex++;
                }
                // The search sets download_index to currentIndex only when it picks an entry, so
                // exactly that entry is started here.
                if (jobj.download_index == jobj.currentIndex) {
                    Map map3 = (Map) jobj.downloadInfo.get(jobj.download_index);
                    final File folderPolyfill2 = new File((String) map3.get("path"));
                    map3.put("status", jobj.STATUS_RUNNING);
                    jobj.handler = JSViewHttpRequester.downloadFile((String) map3.get("url"), folderPolyfill2, new ApkDownloadCallback(this, map3));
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
