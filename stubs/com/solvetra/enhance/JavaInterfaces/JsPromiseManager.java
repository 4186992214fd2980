/*
 * Holds one promise class behind synchronized access; it is null until setPromiseClass is called.
 */
package com.solvetra.enhance.JavaInterfaces;

/**
 * Stand-in for the JS engine core's promise bridge: keeps the app's promise class
 * (com.solvetra.jsview.JsPromise, handed over when a core loads), of which the stand-in core makes
 * the promise of a JS interface call whose Java method takes one last.
 */
public final class JsPromiseManager {
    private static Class<?> sPromiseClass = null;

    private JsPromiseManager() {
    }

    public static synchronized void setPromiseClass(Class<?> promiseClass) {
        sPromiseClass = promiseClass;
    }

    public static synchronized Class<?> getPromiseClass() {
        return sPromiseClass;
    }
}
