/*
 * Entry point that the host calls through exported methods. The constructor brings up the shared
 * singletons and the three managers. Async and sync calls are handed to AsyncApiManager and
 * SyncApiManager, and event listeners go to MessengerManager. Binding pauses the ServiceTerminator
 * timer and unbinding resumes it, so the service lives as long as clients stay bound.
 */
package com.solvetra.jsview.loader.core;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.solvetra.data_collector_http.DataCollector;
import com.solvetra.jsview.common_tools.NetConnectionHelper;
import com.solvetra.jsview.common_tools.SystemInfo;
import com.solvetra.jsview.common_tools.TimeGapControl;
import com.solvetra.jsview.common_tools.TimeOfWorld;
import com.solvetra.proguard.annotation.DexExport;

import java.lang.reflect.Method;
import io.sentry.android.core.SentryLogcatAdapter;

@DexExport
public class LoaderCoreImpl {
    Context context;
    MessengerManager messengerManager;
    AsyncApiManager asyncApiManager;
    SyncApiManager syncApiManager;

    @DexExport
    public LoaderCoreImpl(Context ctx) {
        this.context = ctx;

        // Order matters: IdleGuard and ServiceTerminator must exist before either API manager
        // takes a Locker or a bind callback calls getInstance.
        NetConnectionHelper.doInit(this.context);
        NetConnectionHelper.onResume();
        TimeOfWorld.init(this.context);

        IdleGuard.init();
        // ServiceTerminator builds a Handler for the current thread, so this constructor is
        // expected to run on the main thread.
        ServiceTerminator.init2(context);

        // One MessengerManager is shared, so acks, events and listener registrations all use the
        // same client map.
        messengerManager = new MessengerManager();
        asyncApiManager = new AsyncApiManager(ctx, messengerManager);
        syncApiManager = new SyncApiManager(ctx, messengerManager);

        logVersion();

        initDataCollector();
    }

    private void logVersion() {
        Log.d("LoaderCoreImpl", "LoaderCore: VerName=1.0.4321.110 VerCode=110");
    }

    /**
     * Any exception during data collector setup is logged and the constructor still finishes.
     */
    private void initDataCollector() {
        try {
            TimeGapControl.init(context);
            DataCollector.getInstance().init(context, "jsview", SystemInfo.getWifiMac(context), SystemInfo.getWireMac(context), SystemInfo.getDeviceType(), SystemInfo.getNewUUID(context));
        } catch (Exception e) {
            SentryLogcatAdapter.e("LoaderCoreImpl", "init TimeGapControl error", e);
        }
    }

    @DexExport
    public void asyncCall(String commandId, Bundle params, String clientName, int seqId) {
        asyncApiManager.startCommand(commandId, params, clientName, seqId);
    }

    @DexExport
    public void onTearDown() {}

    /**
     * Binding and rebinding both stop the shutdown countdown; while paused, a shutdown that is
     * already queued is skipped when it runs.
     */
    @DexExport
    public void onBind() {
        ServiceTerminator.getInstance().pauseTimer();
    }

    @DexExport
    public void onRebind() {
        ServiceTerminator.getInstance().pauseTimer();
    }

    /**
     * Restarts the 60 s countdown to stop the service.
     */
    @DexExport
    public void onUnbind() {
        ServiceTerminator.getInstance().resumeTimer();
    }

    @DexExport
    public void registerEventListener(String clientName, IBinder listenerImpl) {
        messengerManager.registerClient(clientName, listenerImpl);
    }

    /**
     * No purpose is handled: every value reaches the default branch and is logged.
     */
    @DexExport
    public void registerMethod(String purpose, Object objectImpl, Method methodImpl) {
        switch (purpose) {
            default:
                SentryLogcatAdapter.e("LoaderCoreImpl", "Error:registerMethod() unknown purpose:" + purpose);
        }
    }

    /**
     * A pid equal to this process stops ServiceTerminator from killing the process on shutdown.
     */
    @DexExport
    public void setHostPid(int pid) {
        ServiceTerminator.getInstance().setPid(pid);
    }

    @DexExport
    public Bundle syncCall(String name, Bundle params) {
        return syncApiManager.handleSyncCall(name, params);
    }
}
