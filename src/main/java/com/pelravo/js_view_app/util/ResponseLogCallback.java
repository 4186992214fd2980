/*
 * HTTP response callback that only logs: a success writes a debug line under BiLog.TAG and ignores
 * the body, and a failure prints its stack trace.
 */
package com.pelravo.js_view_app.util;

import android.util.Log;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

public final class ResponseLogCallback implements JSViewHttpRequester.HttpResponseCallback {
    @Override
    public final void onResponse(Object responseData) {
        String response = (String) responseData;

        Log.d(BiLog.TAG,"send success");
    }

    @Override
    public final void onFail(Exception e) {
        e.printStackTrace();
    }
}
