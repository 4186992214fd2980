/*
 * Process-wide singleton holding the application context, main-thread handler, SDK loader, slot
 * manager and authority objects that other code reaches through instance. init must run first: it
 * swaps in the application context, binds a main-looper handler into the slot manager, initialises
 * the network and time helpers and starts the loader. createAuthority later builds the
 * AuthorityManager from data stored by setLocalAuthorityData, and runOnMainThread depends on the
 * handler that init creates.
 */
package com.solvetra.jsview;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvetra.jsview.common_tools.NetConnectionHelper;
import com.solvetra.jsview.common_tools.TimeGapControl;
import com.solvetra.jsview.common_tools.TimeOfWorld;

import java.util.HashMap;
import java.util.LinkedList;

public class PluginManager {

    private static final String TAG = "ProcessStorage";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    public static PluginManager instance = new PluginManager();

    private Handler mainHandler = null;
    private Context appContext = null;
    private SdkLoader loader = null;
    private AuthorityManager authority = null;
    private String localAuthorityData = null;
    private String coreDir = null;

    private String userData = null;

    public void setCoreDir(String coreDir)
    {
        this.coreDir = coreDir;
    }

    private HashMap<String, Object> sharedData = new HashMap<>();

    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private ProcessGlobalConfig configStore = new ProcessGlobalConfig();
    private SlotManager handlerHolder = null;

    private PluginManager() {
        loader = new SdkLoader();
        handlerHolder = new SlotManager();
    }

    public Context    getContext() { return appContext;}
    public AuthorityManager getAuthority() { return authority;}
    public String getCoreDir() { return coreDir; }

    public String getUserData() { return userData; }
    public HashMap<String, Object> getSharedData() {return sharedData;}
    public SdkLoader  getLoader() { return loader;}
    public SlotManager getHandlerHolder() { return handlerHolder;}
    public LinkedList<Runnable> getPendingTasks() {return pendingTasks;}
    public ProcessGlobalConfig getConfigStore() {return configStore;}

    public synchronized void init(Context context)
    {
        // Only the first call does any work; later calls keep the original context and just log.
        if(appContext == null) {
            // The exception is logged only for its stack trace, which records the caller that
            // performed the first init.
            Log.d(TAG, "Init context=" + context + " origin source:", new RuntimeException("no error"));
            // An Activity or Service context is replaced by its application context, so the
            // singleton does not hold a component that can be destroyed.
            if(context instanceof Activity) {
                context = ((Activity)context).getApplicationContext();
            } else if (context instanceof Service) {
                context = ((Service)context).getApplicationContext();
            }
            appContext = context;
            Log.d(TAG, "Init context(converted)=" + context);
            Log.d(TAG, "Init with JsView.AAR version=2524 context=" + context);

            mainHandler = new Handler(Looper.getMainLooper());
            handlerHolder.setHandler(mainHandler);

            NetConnectionHelper.doInit(context);
            NetConnectionHelper.onResume();
            TimeOfWorld.init(context);
            TimeGapControl.init(context);
            AuthorityManager.incrementStartTimes(context);

            loader.init(appContext, mainHandler);
        }
        else
        {
            Log.d(TAG, "ignore resetContext in second time");
        }
    }

    public void setUserData(String userData)
    {
        this.userData = userData;
    }

    public void setLocalAuthorityData(String localAuthorityData)
    {
        this.localAuthorityData = localAuthorityData;
    }

    public void createAuthority()
    {
        if(authority == null)
        {
            // Built once; later calls do nothing, even if new authority data was set.
            authority = new AuthorityManager(appContext, mainHandler, loader);

            if(localAuthorityData == null)
            {
                Log.e(TAG, "Error: setLocalAuthorityData not called!");
            }
            else
            {
                authority.loadAuthority(localAuthorityData, false);
                // Cleared after loading so the stored data is dropped once it has been used.
                localAuthorityData = null;
            }
        }
    }

    public void runOnMainThread(Runnable r)
    {
        // From a background thread the runnable is queued on the main looper and runs later; on
        // the main thread it runs at once. mainHandler exists only after init.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r);
        }
        else
        {
            r.run();
        }
    }
}
