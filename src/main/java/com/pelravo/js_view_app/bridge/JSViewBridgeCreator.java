/*
 * Names a bridge object and creates or tears it down for each MiniApp.
 */
package com.pelravo.js_view_app.bridge;

import com.pelravo.js_view_app.MiniApp;

public interface JSViewBridgeCreator {
    String bridgeName();
    Object createBridge(MiniApp miniApp);
    void destroyBridge(MiniApp miniApp);
}
