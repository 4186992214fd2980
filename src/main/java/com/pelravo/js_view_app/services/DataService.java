/*
 * A bound service that logs its creation and destruction and answers each bind with a Binder.
 */
package com.pelravo.js_view_app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class DataService extends Service {

    private static final String TAG = "DataService";



    private Binder binder;

    private int mUserPid;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The pid extra from the bind intent is stored in mUserPid, defaulting to 0 when the extra
        // is absent, and each bind gets a newly created Binder.
        mUserPid = intent.getIntExtra("pid", 0);
        IBinder binder = new Binder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new Binder();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
