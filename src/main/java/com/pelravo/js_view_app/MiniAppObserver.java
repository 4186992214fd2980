/*
 * Callbacks that report a mini app's loading lifecycle from start, progress and success or failure
 * to visibility and switching to backup params. Failures pass one of the distinct negative error
 * codes below to onMiniAppLoadFail.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.bean.MiniAppParams;

public interface MiniAppObserver {
    /**
     * Each code names the stage that failed, such as core load, URL lookup, a JS download or load
     * timeout, or app start.
     */
    int ERROR_CODE_APP_FAIL = -1;
    int ERROR_CODE_CORE_LOAD_FAIL = -2;
    int ERROR_CODE_GET_URL_ERROR = -3;
    int ERROR_CODE_CORE_VERSION_MISMATCH = -4;
    int ERROR_CODE_SYSTEM_JS_LOAD_TIMEOUT = -5;
    int ERROR_CODE_ENGINE_JS_DOWNLOAD_TIMEOUT = -6;
    int ERROR_CODE_ENGINE_JS_LOAD_TIMEOUT = -7;
    int ERROR_CODE_MAIN_JS_DOWNLOAD_TIMEOUT = -8;
    int ERROR_CODE_MAIN_JS_LOAD_TIMEOUT = -9;
    int ERROR_CODE_APP_START_FAIL = -10;
    int ERROR_CODE_APP_START_TIMEOUT = -11;
    int ERROR_CODE_INVALID_URL = -12;

    void onMiniAppStartLoad(MiniApp app);
    void onMiniAppLoadProgress(MiniApp app, int progress);
    void onMiniAppLoadSuccess(MiniApp app);
    void onMiniAppLoadFail(MiniApp app, int errorCode);
    void onMiniAppVisibleReady(MiniApp app);
    void onMiniAppBackupSwitching(MiniApp app, MiniAppParams oldParams, MiniAppParams newParams);
}
