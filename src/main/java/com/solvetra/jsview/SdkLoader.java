/*
 * Loads a core into a slot: load asks the CoreSyncer queue for the core's info when the slot lacks
 * it, and defers the dex loading until the slot reports its core ready. loadCore picks the class
 * loader, hands it to the slot and logs how long the load took. init must be called before load so
 * that the queue, context and cache directory are set.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public class SdkLoader {

    private ClassLoader classLoader;
    private CoreSyncer taskQueue;
    private Context context;
    private String cacheDir;

    public SdkLoader() {
        classLoader = null;

        taskQueue = new CoreSyncer();
    }

    /**
     * Null is ignored, so once a loader is set it can be replaced but never cleared.
     */
    public synchronized void setClassLoader(ClassLoader loader)
    {
        if(loader != null)
            classLoader = loader;
    }


    public void init(Context c, Handler h) {
        context = c;
        taskQueue.init(c, h);
        // Core files are cached in a jsviewcore subdirectory of the app's cache directory.
        cacheDir = c.getCacheDir() + "/jsviewcore";
    }

    public void load(final CoreSlot slot,
              final String coreName,
              final String urlPrefix,
              final SlotManager handlerHolder,
              final int heightPx, final Bundle params,
              final CoreSlot.SlotCallback cb)
    {
        // Only a slot without core info triggers a request; SdkLoadListener receives that
        // request's result for this slot.
        if(slot.getCoreInfo() == null) {
            taskQueue.requestCore(coreName, urlPrefix, new SdkLoadListener(slot, cb, coreName));
        }
        else
        {
            taskQueue.startService(); //must start service
        }

        // loadCore is deferred until the slot reports its core ready, whether or not a request was
        // made above.
        slot.runWhenCoreReady(() -> loadCore(coreName, slot, handlerHolder, heightPx, params, cb));
    }

    private void loadCore(String coreName,
                          CoreSlot slot,
                          SlotManager handlerHolder,
                          int heightPx,
                          Bundle params,
                          CoreSlot.SlotCallback cb) {
        ClassLoader exClassLoader;
        if (classLoader != null) {
            exClassLoader = classLoader;
            // When a non-null ant version is reported and the supplied loader can itself resolve
            // JsViewCore, the slot gets error code 1 and nothing is loaded.
            if (PluginManager.instance.getHandlerHolder().getAntVersion() != null) {
                Class<?> exClazz = null;
                try {
                    exClazz = classLoader.loadClass("com.solvetra.jsview.core.JsViewCore");
                } catch (ClassNotFoundException ex) {

                }
                if (exClazz != null) {
                    Log.e("SdkLoader", "exClassLoader should be isolateLoader(SystemLoader) for multi-core in one process core=" + coreName);
                    slot.setErrorCode(1);
                    return;
                }
            }
        } else {
            // Without a supplied loader the system class loader is what the slot receives.
            exClassLoader = ClassLoader.getSystemClassLoader();
        }


        long __s = SystemClock.elapsedRealtime();
        {
            slot.loadDex(context, exClassLoader, cacheDir, handlerHolder, heightPx, params, cb);
        }
        long __c = SystemClock.elapsedRealtime() - __s;
        Log.d("SdkLoader", "Dex load time cost=" + __c);
    }


    public void loadInfo(String coreName, String urlPrefix, final JsView.JsViewReadyCallback cb)
    {
        taskQueue.requestCore(coreName, urlPrefix, new ReadyCallbackAdapter(cb, coreName));
    }

    public CoreSyncer getTaskQueue()
    {
        return taskQueue;
    }

    public static class CoreInfo {
        String version;
        String name;
        String url;
        String checksum;
        String path;
        String abi;
        String dexDir;
        String odexDir;
        String forgeLibsDir;
        String v8LibsDir;
        String jsDir;
    }

}
