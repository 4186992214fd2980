/*
 * A hook run before a native app or a mini app starts, which returns its decision through a result
 * callback instead of a return value.
 */
package com.pelravo.js_view_app;

import android.content.Intent;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;

public interface StartUpHook {
    /**
     * Result codes telling the caller whether to continue, stop, or fail with a general,
     * permission or security error.
     */
    int RETURN_CODE_CONTINUE = 1;
    int RETURN_CODE_STOP = 2;
    int RETURN_CODE_ERROR = 3;
    int RETURN_CODE_PERMISSION_ERROR = 4;
    int RETURN_CODE_SECURE_ERROR = 5;

    @Deprecated
    boolean onStartNativeActivity(Intent intent);

    void onStartNativeApp(Intent nativeAppIntent, MiniAppInfo iinfo, Common.CommonResultCallback<Intent> resultCallback);
    void onStartMiniApp(MiniAppParams params, MiniAppInfo info, Common.CommonResultCallback<MiniAppParams> resultCallback);
}
