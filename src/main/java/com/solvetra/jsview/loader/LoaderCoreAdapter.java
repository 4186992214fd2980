/*
 * Adapts the binder-facing LoaderImpl calls to a LoaderCoreImpl that it builds from the context.
 * The lifecycle names map as follows: attach to onBind, reattach to onRebind, detach to onUnbind
 * and destroy to onTearDown. Arguments and return values pass through unchanged.
 */
package com.solvetra.jsview.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.solvetra.jsview.loader.core.LoaderCoreImpl;

/**
 * The LoaderImpl of the loader binder: hands every call to LoaderCoreImpl.
 */
public final class LoaderCoreAdapter implements LoaderImpl {
    /**
     * One core per adapter, created in the constructor and public so other code can reach the core
     * directly.
     */
    public final LoaderCoreImpl core;

    public LoaderCoreAdapter(Context context) {
        this.core = new LoaderCoreImpl(context);
    }

    @Override
    public void setHostPid(int hostPid) {
        core.setHostPid(hostPid);
    }

    @Override
    public Bundle syncCall(String path, Bundle kvs) {
        return core.syncCall(path, kvs);
    }

    @Override
    public void asyncCall(String sessionId, Bundle message, String info, int hostPid) {
        core.asyncCall(sessionId, message, info, hostPid);
    }

    @Override
    public void registerEventListener(String sessionId, IBinder listener) {
        core.registerEventListener(sessionId, listener);
    }

    @Override
    public void attach() {
        core.onBind();
    }

    @Override
    public void reattach() {
        core.onRebind();
    }

    @Override
    public void detach() {
        core.onUnbind();
    }

    @Override
    public void destroy() {
        core.onTearDown();
    }
}
