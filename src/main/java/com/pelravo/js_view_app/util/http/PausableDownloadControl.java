/*
 * Records cancel, pause and resume requests in two volatile flags that other threads can read
 * without locking. Nothing here clears cancelled, and resume resets only paused.
 */
package com.pelravo.js_view_app.util.http;

public final class PausableDownloadControl implements JSViewHttpRequester.DownloadControl {
    public volatile boolean cancelled = false;
    public volatile boolean paused = false;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }
}
