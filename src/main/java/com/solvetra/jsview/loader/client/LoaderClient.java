/*
 * Client side of a binder link to a loader service. setIBinder wraps the binder as
 * ILoaderInterface and registers this client's Messenger under its process-id name, so async
 * replies and events come back through onAsyncReply and onEventFire. asyncCall tags each request
 * with a token and parks its callback in a map until the reply with that token arrives. Every
 * rebinding or unbinding flushes parked callbacks with a status -1 ack.
 */
package com.solvetra.jsview.loader.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.view.f;

import com.solvetra.jsview.loader.intf.ILoaderInterface;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashMap;

public class LoaderClient {
    private static final String TAG = "LoaderClient";
    /**
     * Without a bundle, status stays -1 and data stays null.
     */
    public static class AckInfo {
        public int status = -1;
        public Bundle data = null;
        public AckInfo(Bundle bundle){
            if (bundle != null) {
                status = bundle.getInt("ack_status");
                data = bundle.getBundle("ack_data");
            } // else: 此时表明服务端然后AIDL，客户端发送RPC客户端到达之前发生了断连，因此RPC调用并未正确执行
        }
    }
    public interface EventListener{
        void onEventFire(String cmdId, Bundle result);
    }
    /**
     * Status -3 marks a call that threw before any reply, as distinct from -1 for a null reply.
     */
    public static class LostConnectAckInfo extends AckInfo{
        public LostConnectAckInfo(){
            super(null);
            // status reported when the service connection is lost
            status = -3;
        }
    }
    public interface AsyncCallback{
        void onAck(AckInfo result);
    }

    /**
     * Static, so tokens keep counting across every client instance; it is incremented before use,
     * so the first token is 1.
     */
    private static int               sAsyncCallToken = 0;
    private        ILoaderInterface mService = null;
    final Messenger mSelfMessenger;
    private EventListener mEventListener = null;
    private HashMap<Integer, AsyncCallback> mAsyncCallbacks = new HashMap<>();

    String mClientName;

    public LoaderClient(Context aContext) {
        int aPid = android.os.Process.myPid();
        // For example, pid 4321 gives the name "4321", used both at registration and in each
        // asyncCall.
        mClientName = ""+aPid;
        mSelfMessenger = new Messenger(new f(2, this));
    }

    /**
     * * 通过Messager异步回调告知异步调用Ack结果
     */
    public final void onAsyncReply(int token, String cmdId, Bundle result){
        // Tokens that are unknown or already answered are ignored. The entry is removed before
        // onAck, so a duplicate reply cannot fire the callback twice.
        AsyncCallback callback = mAsyncCallbacks.get(token);
        if(callback != null){
            mAsyncCallbacks.remove(token);
            callback.onAck(new AckInfo(result));
        }
    }

    /**
     * 通过Messager异步回调Service Event
     */
    public final void onEventFire(String entry, Bundle aArguments){
        if(mEventListener != null){
            mEventListener.onEventFire(entry, aArguments);
        }
    }

    /**
     * 异步调用接口
     */
    public void asyncCall(String aCmdId, Bundle aArgs, AsyncCallback callback){
        // If mService is still null, the NullPointerException is caught below and the callback
        // gets a LostConnectAckInfo.
        sAsyncCallToken++;
        try {
            Log.d(TAG, "asyncCall cmd-id="+aCmdId);
            mService.asyncCall(aCmdId, aArgs, mClientName, sAsyncCallToken);
            // Stored only after the remote call returns normally, so a failed call leaves no entry
            // behind.
            mAsyncCallbacks.put(sAsyncCallToken, callback);
        }catch (Exception e){
            SentryLogcatAdapter.e(TAG, "asyncCall Error:", e);
            if(callback != null){
                callback.onAck(new LostConnectAckInfo());
            }
        }
    }

    /**
     * 设置监听服务端广播
     */
    public void setGlobalEventListener(EventListener aListener){
        mEventListener = aListener;
    }

    /**
     * 设置服务端链接
     */
    public void setIBinder(IBinder aService) {
        if (aService != null) {
            mService = ILoaderInterface.Stub.asInterface(aService);
            try {
                // A failed registration is only logged; mService stays set, so calls are still
                // attempted.
                mService.registerEventListener(mClientName, mSelfMessenger.getBinder());
            } catch (RemoteException e) {
                SentryLogcatAdapter.e(TAG, "Error:", e);
            }
        }else{
            mService = null;
        }
        // 清空所有异步回调
        if(!mAsyncCallbacks.isEmpty()){
            // 抓抓异步回调并执行
            HashMap<Integer, AsyncCallback> backup = mAsyncCallbacks;
            // The map is swapped before the callbacks run, so any asyncCall issued from inside a
            // callback lands in the new map and is not flushed.
            mAsyncCallbacks = new HashMap<>();
            for (AsyncCallback callback:
                 backup.values()) {
                callback.onAck(new AckInfo(null));
            }
            backup.clear();
        }
    }

    /**
     * 同步调用接口
     * @return 同步调用返回的结果
     */
    public AckInfo syncCall(String aCmdId, Bundle aArgs) {
        try {
            Log.d(TAG, "syncCall cmd-id="+aCmdId);
            // A null reply bundle yields status -1; any exception yields -3.
            return new AckInfo(mService.syncCall(aCmdId, aArgs));
        }catch (Exception e){
            SentryLogcatAdapter.e(TAG, "syncCall Error:", e);
            return new LostConnectAckInfo();
        }
    }

}
