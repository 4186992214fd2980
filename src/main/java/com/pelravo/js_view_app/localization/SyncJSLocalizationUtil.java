/*
 * Gives callers one way to reach the localization operations from any process. In the app's main
 * process, init starts the in-process executor and uses JSLocalizationService.sBinder directly. In
 * any other process, it binds JSLocalizationService instead. Each public operation calls init
 * first, then either runs right away or is queued in mRunnableWhenConnect while mLocalizationUtil
 * is still null. RemoteException from a call is only printed.
 */
package com.pelravo.js_view_app.localization;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.services.JSLocalizationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyncJSLocalizationUtil {
    public static final SyncJSLocalizationUtil INSTANCE = new SyncJSLocalizationUtil();
    /**
     * Null until set in-process or by the service connection; isConnect checks only this field.
     */
    ISyncJSLocalization mLocalizationUtil;
    private ServiceConnection mServiceConnection;
    /**
     * Holds the bindService result; while true, init does not bind again.
     */
    boolean mIsBinding;
    /**
     * A plain ArrayList with no synchronization; runnables are appended on the caller's thread.
     */
    final List<Runnable> mRunnableWhenConnect = new ArrayList<>();

    private SyncJSLocalizationUtil() {
    }

    /**
     * Returns early when already connected or while a bind is pending. The main process is found
     * by comparing the /proc cmdline name with the package name. If sBinder is still null at that
     * moment, mLocalizationUtil stays null and later calls are queued.
     */
    public void init(Context context) {
        if(mLocalizationUtil != null || mIsBinding) return;
        String processName = getProcessName(android.os.Process.myPid());
        if(context.getPackageName().equals(processName)){
            JSLocalizationService.sApplication = (Application) context.getApplicationContext();
            JSLocalizationUtil.INSTANCE.init();
            mLocalizationUtil = JSLocalizationService.sBinder;
        }else{
            bindServices(context);
        }
    }

    /**
     * A bound connection is unbound and its fields reset, while the in-process path shuts down the
     * executor. Runnables already queued are not cleared.
     */
    public void release(Context context) {
        if(mServiceConnection != null){
            context.getApplicationContext().unbindService(mServiceConnection);
            mServiceConnection = null;
            mLocalizationUtil = null;
            mIsBinding = false;
        }else if(mLocalizationUtil != null){
            JSLocalizationUtil.INSTANCE.release();
            mLocalizationUtil = null;
        }
    }

    /**
     * When bindService returns false, mIsBinding stays false, so the next init tries to bind again
     * with a new connection object.
     */
    private void bindServices(Context context) {
        mServiceConnection = new LocalizationServiceConnection(this);
        mIsBinding = context.getApplicationContext()
                .bindService(new Intent(context, JSLocalizationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void clearLocalVersion(Context context,final String appName) {
        init(context);
        runOnConnected(() -> clearLocalVersionInternal(appName));
    }

    public void doDownloadJS(Context context, final MiniAppParams miniAppParams,
                             final ILocalizationCallback callback) {
        init(context);
        runOnConnected(() -> doDownloadJSInternal(miniAppParams, callback));
    }

    public void getLastLocalizationParams(Context context, final String appName, final ILocalizationCallback callback) {
        init(context);
        runOnConnected(() -> getLastLocalizationParamsInternal(appName, callback));
    }

    public boolean isConnect(){
        return mLocalizationUtil != null;
    }

    /**
     * Runs synchronously on the caller's thread when connected; otherwise it is deferred until a
     * connection exists.
     */
    private void runOnConnected(Runnable runnable){
        if(isConnect()){
            runnable.run();
        }else {
            mRunnableWhenConnect.add(runnable);
        }
    }

    public static void forwardClearLocalVersion(SyncJSLocalizationUtil util, String appName) {
        util.clearLocalVersionInternal(appName);
    }

    public static void forwardDoDownloadJS(SyncJSLocalizationUtil util, MiniAppParams miniAppParams,
                                           ILocalizationCallback callback) {
        util.doDownloadJSInternal(miniAppParams, callback);
    }

    public static void forwardGetLastLocalizationParams(SyncJSLocalizationUtil util, String appName,
                                                        ILocalizationCallback callback) {
        util.getLastLocalizationParamsInternal(appName, callback);
    }

    /**
     * The *Internal methods assume mLocalizationUtil is non-null, which runOnConnected ensures for
     * the queued path.
     */
    private void clearLocalVersionInternal(String appName) {
        try {
            mLocalizationUtil.clearLocalVersion(appName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void doDownloadJSInternal(MiniAppParams miniAppParams,ILocalizationCallback callback) {
        try {
            mLocalizationUtil.doDownloadJS(miniAppParams, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getLastLocalizationParamsInternal( String appName, ILocalizationCallback callback) {
        try {
            mLocalizationUtil.getLastLocalizationParams(appName, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. The arguments there are separated by NUL
     * characters, and trim strips trailing NULs because they are at or below the space character.
     * Any failure returns null, which never equals the package name, so init binds the service.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new io.sentry.instrumentation.file.SentryFileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
