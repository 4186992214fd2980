/*
 * Exercises the loader client's three RPC paths (a blocking command, an asynchronous command with
 * a callback, and a command that asks the service to fire an event) and checks each reply. The
 * reply bundle is read under keys "0", "1" and "2" and compared with expected values. A match is
 * logged with Log.d, and any mismatch or non-zero status is reported through
 * SentryLogcatAdapter.e.
 */
package com.solvetra.jsview.loader.client;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.solvetra.jsview.loader.intf.ParamsBuilder;

import io.sentry.android.core.SentryLogcatAdapter;

public abstract class DebugCallApi {
    private static final String TAG = "DebugCallApi";
    public static void testSyncApi(LoaderClient aClient, String aStr){
        LoaderClient.AckInfo aResult = aClient.syncCall("testCommand", ParamsBuilder.build(aStr));
        // Only status 0 counts as success; a lost connection (-3) or a null reply bundle (-1)
        // falls through to the error log.
        if(aResult.status == 0){
            Log.d(TAG, "Result origin_arg="+aResult.data.getString("0")+" ack_arg1="+aResult.data.getString("1")+" ack_arg2="+aResult.data.getFloat("2"));
            // The service is expected to echo the sent string under "0" and to add the fixed
            // values "msg0" and 1.0f.
            if (aResult.data.getString("0").equals(aStr)
                    && aResult.data.getString("1").equals("msg0")
                    && aResult.data.getFloat("2") == 1.0f)
            {
                Log.d(TAG, "Sync call with correct result");
                return;
            }
        }
        SentryLogcatAdapter.e(TAG,"Sync call with incorrect result!");
    }

    public static void testAsyncApi(LoaderClient aClient, final String aStr){
        // Captured before the call so the logged cost covers the whole round trip up to the
        // callback.
        final long aStartTime = SystemClock.elapsedRealtime();
        aClient.asyncCall("testCommandAsync", ParamsBuilder.build(aStr), aResult-> {
            Log.d(TAG, "async call cost="+(SystemClock.elapsedRealtime()-aStartTime));
            // This callback also runs with a LostConnectAckInfo when asyncCall fails, which ends
            // in the error log.
            if(aResult.status == 0){
                Log.d(TAG, "Result origin_arg="+aResult.data.getString("0")+" ack_arg1="+aResult.data.getString("1")+" ack_arg2="+aResult.data.getFloat("2"));
                if (aResult.data.getString("0").equals(aStr)
                        && aResult.data.getString("1").equals("msg1")
                        && aResult.data.getFloat("2") == 2.0f)
                {
                    Log.d(TAG, "Async call with correct result");
                    return;
                }
            }
            SentryLogcatAdapter.e(TAG,"Async call with incorrect result!");
        });
    }

    public static void testEventFire(LoaderClient aClient, String aName,String aArg0){
        // The listener is installed before the request so that the event the command triggers is
        // caught; it carries the expected name and argument for comparison.
        aClient.setGlobalEventListener(new TaskDispatcher(aName, aArg0,0));
        aClient.syncCall("testCommandRequestEvent", ParamsBuilder.build(aName,aArg0));
    }
    public static void dispatchEventFire(String expectEventName, String expectArg0,String eventName,Bundle data){
        onEventFireResult(expectEventName, expectArg0, eventName,data);
    }

    private static void onEventFireResult(String expectEventName, String expectArg0,String eventName,Bundle data){
        Log.d(TAG, "Receiver event name=" + eventName + " arg0=" + data.getString("0"));
        if (eventName.equals(expectEventName) && data.getString("0").equals(expectArg0)) {
            Log.d(TAG, "Trigger event fire success");
        } else {
            SentryLogcatAdapter.e(TAG, "Trigger event fire failed");
        }
    }
}
