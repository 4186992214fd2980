/*
 * Process-wide singleton Binder stub for ILoaderInterface that forwards every remote call to a
 * LoaderImpl, created as a LoaderCoreAdapter. The static attach, reattach, detach and destroy do
 * nothing until initInstance or getBinder has created the instance. The first syncCall or
 * asyncCall records the caller's pid as the host pid and hands it once to the implementation.
 * getHostPid exposes that pid so the service can decide at teardown whether it shares the host's
 * process.
 */
package com.solvetra.jsview.loader;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.solvetra.jsview.loader.intf.ILoaderInterface;

public class LoaderBinder extends ILoaderInterface.Stub {

    static LoaderBinder instance = null;
    LoaderImpl impl;
    /**
     * Zero means no syncCall or asyncCall has arrived yet; getHostPid also returns 0 when no
     * instance exists.
     */
    int hostPid = 0;

    private LoaderBinder(Context context) {
        impl = new LoaderCoreAdapter(context);
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new LoaderBinder(context);
        }
    }

    public static IBinder getBinder(Context context) {
        initInstance(context);
        return instance.asBinder();
    }

    public static void attach() {
        if (instance != null) {
            instance.attachImpl();
        }
    }

    public static void reattach() {
        if (instance != null) {
            instance.reattachImpl();
        }
    }

    public static void detach() {
        if (instance != null) {
            instance.detachImpl();
        }
    }

    private void destroyImpl() {
        impl.destroy();
    }

    private void attachImpl() {
        impl.attach();
    }

    private void reattachImpl() {
        impl.reattach();
    }

    private void detachImpl() {
        impl.detach();
    }


    private void recordHostPid() {
        // Only the first caller counts; later callers from other processes never change hostPid.
        if (hostPid == 0) {
            Log.d("ILoaderImpl", "get host pid="+hostPid);
            hostPid = Binder.getCallingPid();
            impl.setHostPid(hostPid);
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.destroyImpl();
        }
    }

    /*     interface */

    @Override
    public Bundle syncCall(String path, Bundle kvs){
        recordHostPid();
        return impl.syncCall(path, kvs);
    }
    @Override
    public void asyncCall(String jscallObj, Bundle message, String info, int hostPid){
        recordHostPid();
        // The hostPid argument comes from the caller and is passed through unchanged; it is
        // separate from the recorded field.
        impl.asyncCall(jscallObj, message, info, hostPid);
    }
    @Override
    public void registerEventListener(String jsCallback, IBinder listener){
        // Does not record the host pid, so a listener registration alone leaves hostPid at 0.
        impl.registerEventListener(jsCallback, listener);
    }


    public static int getHostPid(){
        if(instance != null){
            return instance.hostPid;
        }
        return 0;
    }
}
