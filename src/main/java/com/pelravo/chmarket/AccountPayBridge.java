/*
 * Pairs one mini app with its application and, where there is one, its activity. enableBridge
 * builds the bridge from these three, and release drops all three references, so the two calls
 * bracket the life of the mini app.
 */
package com.pelravo.chmarket;

import android.app.Activity;
import android.app.Application;

import com.pelravo.js_view_app.MiniApp;

/**
 * The account and payment bridge of one mini app, enabled when the app is created and released
 * with it. It offers the mini app no sign-in or purchase of its own, so nothing is ever reported
 * to it as signed in or paid.
 */
public final class AccountPayBridge {
    private MiniApp mMiniApp;
    private Application mApplication;
    private Activity mActivity;

    private AccountPayBridge(MiniApp miniApp, Application application, Activity activity) {
        mMiniApp = miniApp;
        mApplication = application;
        mActivity = activity;
    }

    /**
     * @param activity the page that shows the mini app, or null where there is none (the popup
     *                 service).
     */
    public static AccountPayBridge enableBridge(MiniApp miniApp, Application application, Activity activity) {
        return new AccountPayBridge(miniApp, application, activity);
    }

    /**
     * Nulls every reference so the bridge no longer holds the mini app or its activity; a second
     * call changes nothing.
     */
    public void release() {
        mMiniApp = null;
        mApplication = null;
        mActivity = null;
    }
}
