package com.pelravo.chmarket;

import android.util.Log;

import com.pelravo.js_view_app.MainPageProxy;
import com.pelravo.js_view_app.SubPageActivity;

/**
 * The new tab: one mini app in its own process (:subpage1), which ends with the activity.
 */
public class SubPageActivity1 extends SubPageActivity {
    private static final String TAG = "SubPageActivity1";

    @Override
    public void onMainPageProxyCreate(MainPageProxy mainPageProxy) {
        Log.d(TAG, "onMainPageProxyCreate:" + getIntent());
    }
}
