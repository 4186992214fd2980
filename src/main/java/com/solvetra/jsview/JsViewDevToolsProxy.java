/*
 * Static holder of one ClassLoader: null until init runs, and each later init replaces it.
 */
package com.solvetra.jsview;

/**
 * Keeps the class loader of the loaded core, through which the dev-tools classes are reached.
 */
public final class JsViewDevToolsProxy {
    private static ClassLoader sClassLoader = null;

    private JsViewDevToolsProxy() {
    }

    public static void init(ClassLoader loader) {
        sClassLoader = loader;
    }

    public static ClassLoader getClassLoader() {
        return sClassLoader;
    }
}
