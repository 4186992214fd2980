/*
 * Static create and release hooks taking a lifecycle callback and app; both bodies are empty.
 */
package com.pelravo.js_view_app;

public abstract class MiniAppLifecycleDispatcher {

    public static void notifyAppCreate(MiniAppLifecycleCallback callback, MiniApp app) {
    }

    public static void notifyAppRelease(MiniAppLifecycleCallback callback, MiniApp app) {
    }
}
