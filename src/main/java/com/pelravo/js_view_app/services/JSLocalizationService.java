/*
 * A service that hands one shared localization binder to every client and prepares localization
 * state when it is created. onCreate publishes the Application in the static sApplication first
 * and then calls JSLocalizationUtil.INSTANCE.init(), so sApplication is already set while init
 * runs.
 */
package com.pelravo.js_view_app.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelravo.js_view_app.localization.ISyncJSLocalization;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;

import localization.SyncLocalizationStub;

public class JSLocalizationService extends Service {
    private static final String TAG = "JSLocalizationService";
    public static Application sApplication;

    /**
     * Created once at class load and returned to every bind; the cast in onBind requires this stub
     * to also be an IBinder.
     */
    public static final ISyncJSLocalization sBinder = new SyncLocalizationStub();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return (IBinder) sBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = getApplication();
        JSLocalizationUtil.INSTANCE.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
