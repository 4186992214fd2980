/*
 * Static hooks for the start-load and backup-switching events, each taking an observer and app;
 * both bodies are empty.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.bean.MiniAppParams;

public abstract class MiniAppObserverDispatcher {

    public static void notifyStartLoad(MiniAppObserver observer, MiniApp app) {
    }

    public static void notifyBackupSwitching(
            MiniAppObserver observer, MiniApp app, MiniAppParams oldParams, MiniAppParams newParams) {
    }
}
