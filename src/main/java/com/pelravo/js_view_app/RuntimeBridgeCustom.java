/*
 * Three host callbacks: show update information, and take or give up window focus.
 */
package com.pelravo.js_view_app;

/**
 * What the host page does for the runtime bridge of its mini apps.
 */
public interface RuntimeBridgeCustom {
    void showUpdateDialog(String updateInfo);

    void requestWindowFocus();

    void discardWindowFocus();
}
