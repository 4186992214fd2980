package com.solvetra.jsview.loader.core;

import com.solvetra.jsview.CoreSyncer;
import com.solvetra.jsview.InfoListener;
import com.solvetra.jsview.ServiceConnector;
import com.solvetra.jsview.loader.coreupdater.CoreUpdater;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.view.JSViewCoreLoadListener;
import com.pelravo.jsviewhttpdns.JSViewHttpDNSProxy;

import java.util.List;

import okhttp3.Dns;

/**
 * One class adapts several callback interfaces. The methods ignore kind and cast target to the
 * type their interface needs, so target must match the interface the instance is used through.
 */
public final class BridgeCallback implements CoreUpdater.CoreDownloadCallback, InfoListener, MiniApp.ReloadAble, Dns {
    public final int kind;
    public final Object target;

    public BridgeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(ServiceConnector connector) {
        CoreSyncer.markCoreSynced((CoreSyncer) this.target, connector);
    }

    @Override
    public final List lookup(String str) {
        return ((JSViewHttpDNSProxy) this.target).lookup(str);
    }

    @Override
    public final void onProgress(int stage, int step, long numBytesReceived, long numBytesTotal, String msg) {
        AsyncApiManager.reportProgress((AsyncApiManager) this.target, stage, step, numBytesReceived, numBytesTotal, msg);
    }

    /**
     * The miniApp argument is ignored. The reload goes through the listener's item with false.
     */
    @Override
    public final void reload(MiniApp miniApp) {
        ((JSViewCoreLoadListener) this.target).item.loadMiniAppWhenCoreReady(false);
    }
}
