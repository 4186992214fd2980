package com.solvetra.jsview.loader.client;

import android.os.Bundle;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewCoreLoadListener;

/**
 * Shared callback implementation of the loader client's event listener and the mini app reload.
 */
public final class TaskDispatcher
    implements
        LoaderClient.EventListener,
        MiniApp.ReloadAble
{
    /**
     * No method branches on kind. Each method assumes the target and argument types its
     * constructor call supplied.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(Object target, Object argument, int _kind) {
        kind=_kind;
        this.target=target;
        this.argument=argument;
    }

    @Override
    public final void onEventFire(String entry, Bundle aArguments){
        // Here target is the expected event name and argument the expected arg0, as set by
        // testEventFire.
        DebugCallApi.dispatchEventFire((String)target, (String) argument, entry, aArguments);
    }

    @Override
    public final void reload(MiniApp entry) {
        JSViewCoreLoadListener host = (JSViewCoreLoadListener) this.target;
        MiniAppParams miniAppParams = (MiniAppParams) this.argument;
        // A core matching the params' version range, or the default range, is ensured first. Then
        // a kind-17 app.plugin.TaskDispatcher runs against the host's current mini app.
        host.item.ensureCoreThenRun(miniAppParams.getCoreVersionRangeWithDefault(), miniAppParams, new app.plugin.TaskDispatcher(host, miniAppParams, 17), host.item.getMiniApp(), miniAppParams);
    }
}
