/*
 * Carries one download progress snapshot (the callback, the total and the downloaded byte count)
 * so it can be posted to another thread and delivered there through
 * JSViewHttpRequester.notifyDownloadProgress.
 */
package com.pelravo.js_view_app.util.http;

public final class DownloadProgressTask implements Runnable {
    public final JSViewHttpRequester.HttpProgressDownloadCallback callback;
    public final long total;
    public final long downloaded;

    public final void run() {
        JSViewHttpRequester.notifyDownloadProgress(this.callback, this.total, this.downloaded);
    }

    public DownloadProgressTask(JSViewHttpRequester.HttpProgressDownloadCallback callback, long total, long downloaded) {
        this.callback = callback;
        this.total = total;
        this.downloaded = downloaded;
    }
}
