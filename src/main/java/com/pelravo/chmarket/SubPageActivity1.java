/*
 * Builds a VoiceConnectBridge when the base activity reports its MainPageProxy, and adds the
 * bridge to that proxy. A lifecycle callback on the page's parent keeps the bridge pointed at the
 * mini app started last. The bridge follows the activity: started in onStart, stopped in onStop
 * and disconnected in onDestroy. Those three use the field with no null check, so
 * onMainPageProxyCreate must run before onStart.
 */
package com.pelravo.chmarket;

import android.os.Bundle;
import android.util.Log;

import com.pelravo.js_view_app.MainPageProxy;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.SubPageActivity;
import com.solvetra.tvvoicehelp.jsbridge.VoiceConnectBridge;

/**
 * The new tab: one mini app in its own process (:subpage1), which ends with the activity. Its mini
 * apps reach the TV voice service through jVoiceConnectBridge; the voice events go to the mini app
 * on top, and the binding ends with the activity.
 */
public class SubPageActivity1 extends SubPageActivity {
    private static final String TAG = "SubPageActivity1";

    private VoiceConnectBridge mVoiceConnectBridge;

    @Override
    public void onMainPageProxyCreate(MainPageProxy mainPageProxy) {
        Log.d(TAG, "onMainPageProxyCreate:" + getIntent());
        // Built from the application, not from the activity.
        mVoiceConnectBridge = new VoiceConnectBridge(getApplication());
        mVoiceConnectBridge.addBridge(mainPageProxy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onAppStart and onAppRelease matter to the bridge; the create and stop callbacks are
        // left empty.
        mMainPageProxy.getJSViewParent().registerMiniAppLifecycleCallback(new MiniAppLifecycleCallback() {
            @Override
            public void onAppCreate(MiniApp app) {
            }

            @Override
            public void onAppStart(MiniApp app) {
                // Each start replaces the bridge's mini app, so voice events follow the app
                // started last.
                mVoiceConnectBridge.setMiniApp(app);
            }

            @Override
            public void onAppStop(MiniApp app) {
            }

            @Override
            public void onAppRelease(MiniApp app) {
                // Tells the bridge which app was released, so it can let go of an app it still
                // points at.
                mVoiceConnectBridge.onMiniAppRelease(app);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mVoiceConnectBridge.onStart();
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, the reverse of the order in onStart.
        mVoiceConnectBridge.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Ends the binding before the base activity's own teardown.
        mVoiceConnectBridge.forceDisconnect();
        super.onDestroy();
    }
}
