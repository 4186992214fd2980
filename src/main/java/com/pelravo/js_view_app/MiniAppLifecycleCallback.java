/*
 * Lifecycle hooks for a MiniApp; resume and pause default to no-ops, so implementers may skip
 * them.
 */
package com.pelravo.js_view_app;

public interface MiniAppLifecycleCallback {
    void onAppCreate(MiniApp app);

    void onAppStart(MiniApp app);

    default void onAppResume(MiniApp app) {
    }

    default void onAppPause(MiniApp app) {
    }

    void onAppStop(MiniApp app);

    void onAppRelease(MiniApp app);
}
