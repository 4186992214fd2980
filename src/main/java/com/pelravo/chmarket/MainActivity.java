/*
 * Starts the licence check when created and builds the home page only in its callback. A passing
 * code creates a JSViewParent with a controller that opens new tabs in SubPageActivity1, loads the
 * home intent into the MainPageProxy and posts a TaskDispatcher. mAuthResultCode is the state
 * later callbacks test: onNewIntent and onDestroy reach the page only after a pass, while start,
 * resume, pause, stop and key events always go to the proxy. checkVersion, a static entry taking
 * the activity, asks the version server and hands the reply to showUpgrade.
 */
package com.pelravo.chmarket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.MainPageProxy;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.SystemInfoManager;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.view.UpgradeDialog;
import com.solvetra.auth.AuthParams;
import com.solvetra.auth.AuthResult;
import com.solvetra.auth.SeldaNixTVAuth;
import com.solvetra.jsview.TaskDispatcher;

/**
 * The launcher: hosts the store's home page through a MainPageProxy. The page is created, and the
 * home page loaded, only once the TV licence check lets the app through; on a refusal the licence
 * SDK shows its own window and the page is never created. Mini apps the home page opens in a new
 * tab run in SubPageActivity1.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private MainPageProxy mMainPageProxy;
    /**
     * Kept so that onAuthResult, which runs after onCreate has returned, can still create the page
     * with the saved state.
     */
    private Bundle mSavedInstanceState;
    /**
     * Main-looper handler; onDestroy clears everything posted to it, so a TaskDispatcher that has
     * not run yet never runs after the activity is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The licence check's result code; -1 until it answers. */
    private int mAuthResultCode = -1;

    /**
     * The licence SDK's pass codes: 0, and 4001-4003 which it also lets through. Its refusals
     * (4004-4006) and errors keep the home page from loading.
     */
    static boolean isAuthPassed(int resultCode) {
        // For example, 4002 passes and loads the page, while 4005 or the initial -1 does not, so
        // an activity destroyed before any answer never calls the page's onDestroy.
        return resultCode == 0 || resultCode == 4001 || resultCode == 4002 || resultCode == 4003;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiLog.StartUpLog(this);
        mSavedInstanceState = savedInstanceState;
        // Created before the licence answer because onStart, onResume, onPause, onStop and key
        // dispatch forward to it unconditionally; it gets its controller and parent only in
        // onAuthResult.
        mMainPageProxy = new MainPageProxy(this);

        AuthParams params = new AuthParams();
        params.context = this;
        // The market is the manifest meta-data "Platform", with an empty string when it is absent.
        params.market = SystemInfoManager.getMetaData(this, "Platform", "");
        // The answer arrives later through onAuthResult; nothing else in onCreate waits for it.
        SeldaNixTVAuth.getInstance().auth(params, this::onAuthResult);
    }

    private void onAuthResult(AuthResult result) {
        mAuthResultCode = result.getResultCode();
        Log.i(TAG, "auth result:" + mAuthResultCode);
        // The code is stored before these checks so that onNewIntent and onDestroy see it even
        // when no page is built; the isDestroyed check keeps an answer that arrives late from
        // building a page for a dead activity.
        if (!isAuthPassed(mAuthResultCode) || isDestroyed()) {
            return;
        }
        JSViewParent parent = new JSViewParent(this);
        MyJsViewController controller = new MyJsViewController(parent);
        // Mini apps that the home page opens in a new tab start SubPageActivity1 in a new task.
        controller.setNewTabClass(SubPageActivity1.class);
        mMainPageProxy.setJSViewController(controller);
        // The page gets a copy of the launch intent with the home URL filled in, so getIntent()
        // keeps its original extras.
        mMainPageProxy.onCreate(mSavedInstanceState, null, homeIntent(getIntent()), parent);
        // Posted instead of run inline, so it runs after this callback returns; onDestroy removes
        // it if it is still queued.
        mHandler.post(new TaskDispatcher(3, this));
    }

    /**
     * The launch intent, with the store's home page as its URL unless it names one itself.
     */
    private Intent homeIntent(Intent launch) {
        // Copying leaves the launch intent itself unchanged.
        Intent intent = new Intent(launch);
        // A launch with a data URI or a non-empty URL extra keeps its own target; only a launch
        // with neither gets jsv_home_url.
        if (intent.getData() == null && TextUtils.isEmpty(intent.getStringExtra("URL"))) {
            intent.putExtra("URL", getString(R.string.jsv_home_url));
        }
        return intent;
    }

    /**
     * Asks the version server that the config names whether a newer version of the app exists,
     * and offers it in an UpgradeDialog. The answer is the JSON the dialog shows (version,
     * detail, downloadurl) with the offered versionCode and the dialog mode.
     */
    public static void checkVersion(MainActivity activity) {
        // MarketApplication.onCreate sets this URL; a null or empty value turns the check off.
        String url = (String) JSViewApp.getInstance().getConfig("versionCheckUrl");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Captured as a final value so the response callback can compare the server's versionCode
        // with the installed one.
        final int versionCode = info.versionCode;
        // Each value is appended as an encoded query parameter after any parameters the configured
        // URL already carries.
        String request = Uri.parse(url).buildUpon()
                .appendQueryParameter("packageName", activity.getPackageName())
                .appendQueryParameter("versionName", info.versionName)
                .appendQueryParameter("versionCode", String.valueOf(versionCode))
                .appendQueryParameter("platform", SystemInfoManager.getMetaData(activity, "Platform", ""))
                .build().toString();
        Log.d(TAG, "checkVersion:" + request);
        JSViewHttpRequester.getText(request, new JSViewHttpRequester.HttpResponseCallback<String>() {
            @Override
            public void onResponse(String text) {
                // The callback holds the activity and hands it the raw reply text.
                activity.showUpgrade(text, versionCode);
            }

            @Override
            public void onFail(Exception e) {
                Log.w(TAG, "checkVersion failed", e);
            }
        });
    }

    final void showUpgrade(String versionInfo, int versionCode) {
        JSONObject info;
        try {
            info = JSON.parseObject(versionInfo);
        } catch (Exception e) {
            Log.w(TAG, "bad version info:" + versionInfo);
            return;
        }
        // The dialog shows only for a strictly newer build: with 12 installed, a reply with
        // versionCode 12 is ignored and 13 is offered. A missing versionCode reads as 0 and is
        // ignored, as is any reply that arrives while the activity is finishing.
        if (info == null || info.getIntValue("versionCode") <= versionCode || isFinishing()) {
            return;
        }
        UpgradeDialog dialog = new UpgradeDialog(this);
        // The dialog gets the raw text rather than the parsed object, with the mode taken from the
        // same reply (0 when absent).
        dialog.setUpgradeInfo(versionInfo, info.getIntValue("mode"));
        dialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The proxy sees every key first; only keys it leaves unhandled reach the default
        // dispatch.
        if (mMainPageProxy.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before a passing answer there is no page, so a new intent is dropped, not queued.
        if (isAuthPassed(mAuthResultCode)) {
            mMainPageProxy.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMainPageProxy.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainPageProxy.onResume();
    }

    @Override
    protected void onPause() {
        // The page is paused before the activity's own onPause, and stopped before onStop, which
        // is the reverse of start and resume, where the page follows super.
        mMainPageProxy.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMainPageProxy.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes a TaskDispatcher that is still queued.
        mHandler.removeCallbacksAndMessages(null);
        // The page exists only when the licence check passed.
        if (isAuthPassed(mAuthResultCode)) {
            mMainPageProxy.onDestroy();
        }
        // The licence SDK is told the final code, which is -1 if it never answered.
        SeldaNixTVAuth.getInstance().appEnd(mAuthResultCode);
        super.onDestroy();
    }
}
