/*
 * Base activity that passes its lifecycle and key events to a MainPageProxy created in onCreate.
 * Subclasses set up the proxy in onMainPageProxyCreate, which runs after the proxy is built and
 * before its own onCreate. Start and resume reach the proxy after the framework call, while pause,
 * stop and destroy reach it before. The proxy therefore acts only while the activity is active.
 */
package com.pelravo.js_view_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

public abstract class SubPageActivity extends Activity {
    protected MainPageProxy mMainPageProxy = null;

    public abstract void onMainPageProxyCreate(MainPageProxy mainPageProxy);

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (mMainPageProxy != null) {
            // When the proxy consumes the key, returning true keeps the event from the default
            // Activity handling.
            if (mMainPageProxy.dispatchKeyEvent(keyEvent)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainPageProxy = new MainPageProxy(this);
        onMainPageProxyCreate(mMainPageProxy);
        mMainPageProxy.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mMainPageProxy != null) {
            mMainPageProxy.onDestroy();
        }

        super.onDestroy();

        // Killing this process ends everything running in it, including the app's other activities
        // and services, straight after destruction.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (mMainPageProxy != null) {
            mMainPageProxy.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        if (mMainPageProxy != null) {
            mMainPageProxy.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMainPageProxy != null) {
            mMainPageProxy.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mMainPageProxy != null) {
            mMainPageProxy.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mMainPageProxy != null) {
            mMainPageProxy.onStop();
        }

        super.onStop();
    }
}
