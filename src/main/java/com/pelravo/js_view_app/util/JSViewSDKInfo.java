/*
 * Holds one process-wide market code behind a lazily created singleton. The code starts at 7025
 * and init resets it to that value. setMarketCode replaces it with the "market_code" field of the
 * JSON auth info from JsView and also stores it in shared preferences.
 */
package com.pelravo.js_view_app.util;

import android.content.Context;
import android.util.Log;

import com.solvetra.jsview.JsView;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public class JSViewSDKInfo {

    private static JSViewSDKInfo sInstance;
    private static final String TAG = "JsViewSDKInfo";

    private int mMarketCode = 7025;

    private JSViewSDKInfo() {

    }

    public static synchronized JSViewSDKInfo getInstance() {
        if (sInstance == null) {
            sInstance = new JSViewSDKInfo();
        }
        return sInstance;
    }

    public int getMarketCode() {
        Log.d(TAG, "getMarketCode:" + mMarketCode);
        return mMarketCode;
    }

    public void init(Context context) {
        mMarketCode = 7025;
    }

    public void setMarketCode(Context context) {
        String info = JsView.getPackageAuthExtraInfo();
        try {
            JSONObject jsonObject = new JSONObject(info);
            // A missing field yields -1. If the info is not valid JSON, the exception is caught,
            // the field keeps its previous value and nothing is stored.
            mMarketCode = jsonObject.optInt("market_code", -1);

            // 存储到preference中
            context.getSharedPreferences("JsViewSDK", Context.MODE_PRIVATE).edit().putInt("marketCode", mMarketCode).apply();
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogcatAdapter.e(TAG, "info:" + info);
        }
    }
}
