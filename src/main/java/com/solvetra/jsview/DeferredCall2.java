/*
 * Bundles a target and two arguments into a Runnable that, when run, dispatches on an opcode to
 * one of ten operations. These span the view, the core proxy, the core syncer, localization
 * helpers and the view parent. The generic constructor takes the opcode from the caller, while the
 * three-argument constructor always builds opcode 5. Opcode 5 waits on a core download and reports
 * failure through a shared string holder. Fields are stored as plain objects and cast back in
 * run(), so callers must pass argument types that match the opcode they choose.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.localization.CoreDownloadHelper;
import com.pelravo.js_view_app.localization.ILocalizationCallback;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.pelravo.js_view_app.localization.SyncJSLocalizationUtil;
import com.pelravo.js_view_app.localization.VolatileStringHolder;
import com.pelravo.js_view_app.view.JSViewParent;

import java.io.File;
import io.sentry.android.core.SentryLogcatAdapter;

public final class DeferredCall2 implements Runnable {
    public final int opcode;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * The casts in run() decide what target, first and second must hold for each opcode; for
     * example, opcode 3 needs a CoreSyncer, a File and a SyncCallback, in that order.
     */
    public DeferredCall2(Object obj, Object obj2, Object obj3, int opcode) {
        this.opcode = opcode;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
    }

    /**
     * The context goes in target and the core name in first, not in argument order, because case 5
     * reads them back from exactly those fields.
     */
    public DeferredCall2(String core, Context context, VolatileStringHolder holder) {
        this.opcode = 5;
        this.first = core;
        this.target = context;
        this.second = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.opcode) {
            case 0:
                JsView.setViewFont((JsView) this.target, (String) this.first, (Typeface) this.second);
                return;
            case 1:
                JsViewCoreProxy.doLoadAppConfig((JsViewCoreProxy) this.target, (String) this.first, (JsView.RemoteAppConfigCallback) this.second);
                return;
            case 2:
                CoreSyncer.checkBindTimeout((CoreSyncer) this.target, (ConnectState) this.first, (CoreSyncer.SyncCallback) this.second);
                return;
            case 3:
                CoreSyncer.extractDebugCore((CoreSyncer) this.target, (File) this.first, (CoreSyncer.SyncCallback) this.second);
                return;
            case 4:
                CoreSyncer.startDownloadThread((CoreSyncer) this.target, (String) this.first, (ServiceConnector) this.second);
                return;
            case 5:
                String core = (String) this.first;
                Context context = (Context) this.target;
                VolatileStringHolder holder = (VolatileStringHolder) this.second;
                Log.i("JsLocalization", "install coreWorker start core=" + core);
                // A non-null result from awaitCoreDownload is treated as the error text, and null
                // counts as success; the call runs on whichever thread executes this Runnable.
                String awaitCoreDownload = CoreDownloadHelper.awaitCoreDownload(context, core);
                if (awaitCoreDownload != null) {
                    SentryLogcatAdapter.e("JsLocalization", "install coreWorker fail: ".concat(awaitCoreDownload));
                    // The error is handed back through the holder so the code that queued this
                    // task can read it afterwards; on success the holder is left untouched.
                    holder.value = awaitCoreDownload;
                    return;
                }
                Log.i("JsLocalization", "install coreWorker ok core=" + core);
                return;
            case 6:
                JSLocalizationUtil.runClearLocalVersion((JSLocalizationUtil) this.target, (String) this.first, (Context) this.second);
                return;
            case 7:
                SyncJSLocalizationUtil.forwardGetLastLocalizationParams((SyncJSLocalizationUtil) this.target, (String) this.first, (ILocalizationCallback) this.second);
                return;
            case 8:
                SyncJSLocalizationUtil.forwardDoDownloadJS((SyncJSLocalizationUtil) this.target, (MiniAppParams) this.first, (ILocalizationCallback) this.second);
                return;
            // Opcodes above 8, and any negative opcode, all end up loading cached params on the
            // JSViewParent.
            default:
                JSViewParent.loadCachedParams((JSViewParent) this.target, (MiniAppParams) this.first, (MiniApp) this.second);
                return;
        }
    }
}
