/*
 * Each open call returns a boolean; a warm-up prepares a mini app under a caller-chosen id and
 * parent item, and warmLoadMiniApp and removeWarmed later name it by that id.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;

/**
 * Decides where a mini app that a mini app asks for is opened.
 */
public interface JSViewController {
    boolean openMiniApp(MiniAppParams params);

    boolean openMiniAppInNewTab(MiniAppParams params);

    void warmUpMiniApp(int warmId, MiniAppParams params, JSViewItem parent);

    boolean warmLoadMiniApp(int warmId, MiniAppParams params);

    void removeWarmed(int warmId);
}
