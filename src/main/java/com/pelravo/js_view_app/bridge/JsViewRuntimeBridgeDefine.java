/*
 * Every argument and result crosses the bridge as a string or a number, so structured values such
 * as favourites, device data and content-provider values and selections arrive as strings. Calls
 * that take a JsPromise answer later through that promise, and the others return their value
 * directly. The provider methods follow ContentProvider's insert, update, query and delete.
 */
package com.pelravo.js_view_app.bridge;

import com.solvetra.jsview.JsPromise;

/**
 * The runtime bridge calls that JsViewRuntimeBridge ("jJsvRuntimeBridge") implements.
 */
public interface JsViewRuntimeBridgeDefine {
    void notifyPageLoaded();

    String getDeviceInfo();

    String getStartParams();

    String getExtFeaturesSupport();

    void addFavourite(String url, JsPromise promise);

    String getFavourite(String url);

    void updateFavourite(String url, JsPromise promise);

    String getFavouriteAll();

    String getInstalledApps();

    void closePage();

    String getDeviceUUID();

    String getMac();

    String getWireMac();

    String getWifiMac();

    String getAndroidId();

    String getSystemProperty(String propStr);

    void notifyVisibleReady();

    void screenWakeLockAcquire();

    void screenWakeLockRelease();

    void popupGainFocus();

    void popupResizePosition(String alignment, double maxWidth, double maxHeight, double aspectRatio);

    /**
     * Returns an int id for the warmed view; warmLoadView takes that id as warmId.
     */
    int warmUpView(int mode, String appUrl);

    void warmLoadView(int warmId, String url, boolean loadImmediately, JsPromise promise);

    void closeWarmedView(int taskId);

    void openWindow(String url, String params, JsPromise promise);

    void onWindowResult(String info);

    void reloadWindow(String url, String params);

    String providerInsert(String uri, String valueStr);

    int providerUpdate(String uri, String valuesStr, String selection, String selectionArgs);

    String providerQuery(String uri, String projection, String selection, String selectionArgs, String sortOrder);

    int providerDelete(String uri, String selection, String selectionArgs);

    void setPopupInitSize(String size);
}
