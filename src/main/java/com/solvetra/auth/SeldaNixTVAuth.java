/*
 * Forwards auth and appEnd to the first TVAuth implementation that ServiceLoader finds on this
 * class's loader, reached through a lazily created singleton. When no implementation is
 * registered, auth reports result code 0 straight to the callback and appEnd does nothing.
 */
package com.solvetra.auth;

import android.util.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class SeldaNixTVAuth implements TVAuth {

    private static final String TAG = "SeldaNixTVAuth";
    private TVAuth mTVAuth;
    private static SeldaNixTVAuth sInstance;

    public static synchronized SeldaNixTVAuth getInstance() {
        if (sInstance == null) {
            sInstance = new SeldaNixTVAuth();
        }
        return sInstance;
    }

    private SeldaNixTVAuth() {
        // Only the first provider is kept; later ones are ignored, and mTVAuth stays null when
        // none is found.
        ServiceLoader<TVAuth> tvAuthServiceLoader = ServiceLoader.load(TVAuth.class, getClass().getClassLoader());
        Iterator<TVAuth> iterator = tvAuthServiceLoader.iterator();
        if (iterator.hasNext()) {
            mTVAuth = iterator.next();
            Log.i(TAG, "auth:" + mTVAuth);
        }
    }

    @Override
    public void appEnd(int result) {
        if (hasAuth()) {
            mTVAuth.appEnd(result);
        }
    }

    @Override
    public void auth(AuthParams params, AuthCallback callback) {
        if (hasAuth()) {
            mTVAuth.auth(params, callback);
        } else {
            final AuthResult result = new AuthResult();
            result.setResultCode(0);
            callback.onAuthResult(result);
        }
    }

    public boolean hasAuth() {
        return mTVAuth != null;
    }
}
