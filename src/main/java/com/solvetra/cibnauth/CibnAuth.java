/*
 * Implements TVAuth on top of TerminalsSdk and AmsClient. Each auth call first makes sure the SDK
 * has been initialised once, then starts AMS authentication, whose outcome reaches the caller
 * through an AmsAuthCallback wrapping the given callback. appEnd closes the SDK and logs any
 * failure instead of throwing it.
 */
package com.solvetra.cibnauth;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.TerminalsSdk;
import cn.braletor.terminalsdk.ams.AmsClient;

import com.google.auto.service.AutoService;
import com.solvetra.auth.AuthCallback;
import com.solvetra.auth.AuthParams;
import com.solvetra.auth.TVAuth;

import io.sentry.android.core.SentryLogcatAdapter;

import callback.AmsAuthCallback;

/**
 * AutoService writes the TVAuth service entry for this class, which is how SeldaNixTVAuth's
 * ServiceLoader finds it.
 */
@AutoService(TVAuth.class)
public class CibnAuth implements TVAuth {

    private final static String TAG = "CibnAuth";
    private static volatile boolean sInited = false;

    @Override
    public void auth(AuthParams params, AuthCallback callback) {
        ensureInit(params);
        AmsClient.getInstance().initAmsAuth(params.context, new AmsAuthCallback(callback));
    }
    private void ensureInit(AuthParams params) {
        // Double-checked locking: the volatile flag lets later calls skip the lock, and the second
        // check inside the lock stops two racing threads from both calling init.
        if (sInited) {
            return;
        }
        synchronized (CibnAuth.class) {
            if (sInited) {
                return;
            }
            // The channel is market, falling back to marketChild, then to "unknown"; for example,
            // an empty market and a null marketChild give "unknown".
            String channelApp = !TextUtils.isEmpty(params.market) ? params.market :
                    params.marketChild;
            if (TextUtils.isEmpty(channelApp)) {
                channelApp = "unknown";
            }
            Log.i(TAG, "TerminalsSdk.init channelApp=" + channelApp);
            TerminalsSdk.getInstance().init(params.context.getApplicationContext(),channelApp);
            sInited = true;
        }

    }

    @Override
    public void appEnd(int result) {
        try {
            TerminalsSdk.getInstance().closeCIBNSDK();
        } catch (Throwable e) {
            SentryLogcatAdapter.w(TAG, "closeCIBNSDK failed", e);
        }
    }
}
