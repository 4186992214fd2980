/*
 * Runnable with two modes chosen by constructor argument order. Kind 0 holds a URL and fetches it
 * on the current thread; kind 1 holds response text and hands it to the callback.
 */
package com.pelravo.js_view_app.util.http;

public final class HttpResponseTask implements Runnable {
    public final int kind;
    public final String text;
    public final JSViewHttpRequester.HttpResponseCallback callback;

    public final void run() {
        switch (this.kind) {
            case 0:
                // text holds the URL to fetch
                JSViewHttpRequester.fetchText(this.callback, this.text);
                break;
            default:
                JSViewHttpRequester.notifyResponse(this.callback, this.text);
        }

    }

    /**
     * Callback first selects delivery mode, and text is the response body to pass to onResponse.
     */
    public HttpResponseTask(JSViewHttpRequester.HttpResponseCallback callback, String text) {
        this.kind = 1;
        this.callback = callback;
        this.text = text;
    }

    /**
     * Text first selects fetch mode, and text is the URL.
     */
    public HttpResponseTask(String text, JSViewHttpRequester.HttpResponseCallback callback) {
        this.kind = 0;
        this.text = text;
        this.callback = callback;
    }
}
