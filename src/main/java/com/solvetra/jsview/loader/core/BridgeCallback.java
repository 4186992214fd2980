package com.solvetra.jsview.loader.core;

import com.solvetra.jsview.CoreSyncer;
import com.solvetra.jsview.InfoListener;
import com.solvetra.jsview.ServiceConnector;
import com.solvetra.jsview.loader.client.TaskDispatcher;
import com.solvetra.jsview.loader.coreupdater.CoreUpdater;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.view.JSViewCoreLoadListener;
import com.pelravo.jsviewhttpdns.JSViewHttpDNSProxy;

import io.sentry.a3;
import io.sentry.k0_2;
import io.sentry.o_2;
import io.sentry.s_2;
import io.sentry.x1;
import io.sentry.y1;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.DnsResolver;

/**
 * One class adapts several callback interfaces. kind picks the branch only in accept() and c().
 * The other methods ignore kind and cast target to the type their interface needs, so target must
 * match the interface the instance is used through.
 */
public final class BridgeCallback implements CoreUpdater.CoreDownloadCallback, InfoListener, MiniApp.ReloadAble, DnsResolver, io.sentry.util.a_2, y1 {
    public final int kind;
    public final Object target;

    public BridgeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(ServiceConnector connector) {
        CoreSyncer.finishBinding((CoreSyncer) this.target, connector);
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 4:
                s_2 sender = (s_2) this.target;
                io.sentry.hints.f hint = (io.sentry.hints.f) obj;
                // getClass() throws NullPointerException on a null target.
                sender.getClass();
                // A false result means the wait for submission timed out. That case is only
                // logged, with no retry.
                if (!hint.b()) {
                    sender.g.p(a3.WARNING, "Timed out waiting for envelope submission.", new Object[0]);
                    return;
                }
                return;
            default:
                io.sentry.transport.d transport = (io.sentry.transport.d) this.target;
                o_2 envelopeItem = (o_2) obj;
                // getClass() throws NullPointerException on a null target.
                transport.getClass();
                envelopeItem.k.add(envelopeItem.j);
                transport.c_3.getLogger().p(a3.DEBUG, "Envelope enqueued");
                return;
        }
    }

    @Override
    public final void c(k0_2 item)
    {
        switch (this.kind)
        {
            // The item must be an x1, or the cast throws.
            case 6:
                ((AtomicReference) this.target).set(((x1) item).d);
                return;
            default:
                io.sentry.android.core.internal.gestures.f gestureHandler = (io.sentry.android.core.internal.gestures.f) this.target;
                gestureHandler.getClass();
                // Hands the item on through a TaskDispatcher of kind 8.
                TaskDispatcher taskDispatcher = new TaskDispatcher(gestureHandler, item, 8);
                ((x1) item).e(taskDispatcher);
                return;
        }
    }

    @Override
    public final List lookup(String str) {
        return ((JSViewHttpDNSProxy) this.target).lookup(str);
    }

    @Override
    public final void onProgress(int stage, int step, long numBytesReceived, long numBytesTotal, String msg) {
        AsyncApiManager.reportUpdate((AsyncApiManager) this.target, stage, step, numBytesReceived, numBytesTotal, msg);
    }

    /**
     * The miniApp argument is ignored. The reload goes through the listener's item with false.
     */
    @Override
    public final void reload(MiniApp miniApp) {
        ((JSViewCoreLoadListener) this.target).item.loadMiniAppWhenCoreReady(false);
    }
}
