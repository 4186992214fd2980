/*
 * Base callback whose three page-status hooks do nothing unless a subclass overrides them.
 */
package com.pelravo.js_view_app.util;

public abstract class PageStatusListener {
    public void notifyVisibleReady() {
    }

    public void notifyPageLoaded() {
    }

    public void tryNextBackupIntent() {
    }
}
