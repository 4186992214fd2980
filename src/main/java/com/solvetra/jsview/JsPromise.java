/*
 * Wraps the core's promise object and its settle method; resolve and reject both call that method
 * by reflection, with a flag and a string.
 */
package com.solvetra.jsview;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The promise a JS call gets when the Java interface method takes a JsPromise last. The core makes
 * it (the class is handed over by JsPromiseManager.setPromiseClass) with its own promise and the
 * method that settles it: settle(boolean resolved, String value).
 */
public class JsPromise {
    private final Object jsPromise;
    private final Method settle;

    @CalledByReflect
    public JsPromise(Object jsPromise, Method settle) {
        this.jsPromise = jsPromise;
        this.settle = settle;
    }

    public void resolve(String value) {
        settle(true, value);
    }

    public void reject(String reason) {
        settle(false, reason);
    }

    /**
     * A failing invoke is only logged, so resolve and reject return normally, and calling both
     * still invokes settle twice.
     */
    private void settle(boolean resolved, String value) {
        try {
            settle.invoke(jsPromise, resolved, value);
        } catch (Exception e) {
            Log.e("JsPromise", "Error: settle failed", e);
        }
    }
}
