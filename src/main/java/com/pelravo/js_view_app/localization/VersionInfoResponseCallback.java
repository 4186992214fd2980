/*
 * Handles the version-info HTTP response for a download. It reads version.AppName from the JSON
 * body, stores it on params, and passes the raw body to enqueueDownload. A parse failure or a
 * request failure goes to onFail, which reports error code -1 through postError.
 */
package com.pelravo.js_view_app.localization;

import android.content.Context;
import android.util.Log;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public final class VersionInfoResponseCallback implements JSViewHttpRequester.HttpResponseCallback {

    public final JSLocalizationUtil util;
    public final MiniAppParams params;
    public final Context context;
    public final JSLocalizationUtil.LocalizationCallback callback;

    public VersionInfoResponseCallback(JSLocalizationUtil util, MiniAppParams params, Context context,
            JSLocalizationUtil.LocalizationCallback callback) {
        this.util = util;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object data) {
        String jsvInfo = (String) data;
        try {
            // If any level is missing, for example when there is no version object, a
            // JSONException is thrown and the download is never enqueued.
            String appName = new JSONObject(jsvInfo).getJSONObject("version").getString("AppName");
            Log.i("JsLocalization", "doDownloadJS resolved appName=" + appName);
            params.setAppName(appName);
            // The full body is passed on for the download step, not just the name.
            util.enqueueDownload(context, params, jsvInfo, callback);
        } catch (JSONException e) {
            onFail(e);
        }
    }

    @Override
    public void onFail(Exception e) {
        SentryLogcatAdapter.e("JsLocalization", "doDownloadJS fetch jsv-info failed", e);
        JSLocalizationUtil.postError(callback, -1, e);
    }
}
