/*
 * Relays JSViewItem lifecycle callbacks to the MiniAppObserver list held by JSViewParent, handing
 * each observer the item's MiniApp. Every relay holds the list's monitor and loops over a toArray
 * copy. Observers therefore run while the lock is held, and a change to the list made during a
 * callback does not disturb the current loop. Attachment calls no observer; it only hides the
 * child beneath the new one. Load success also notifies the parent's mJsviewStateNotify.
 */
package com.pelravo.js_view_app.view;

import android.view.View;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.bean.MiniAppParams;

/**
 * JSViewItem.JSViewItemStateListener，将状态转发给 JSViewParent 的观察者
 */
public final class JSViewItemStateForwarder implements JSViewItem.JSViewItemStateListener {
    public final JSViewParent parent;

    public JSViewItemStateForwarder(JSViewParent parent) {
        this.parent = parent;
    }

    @Override
    public void onJsViewAttached(JSViewItem item) {
        JSViewParent parent = this.parent;
        // 隐藏新附加项之下的上一项
        View view = parent.getChildCount() > 1
                ? (JSViewItem) parent.getChildAt(parent.getChildCount() - 2)
                : null;
        // With a single child there is nothing beneath it. With three children, for example, index
        // 1 is hidden and index 0 keeps its current visibility.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFail(JSViewItem item, int code) {
        // Failure goes through notifyLoadFail on the parent instead of the observer loop used by
        // the other events.
        parent.notifyLoadFail(item.getMiniApp(), code);
    }

    @Override
    public void onLoadProgress(JSViewItem item, int progress) {
        JSViewParent view = this.parent;
        synchronized (view.mMiniAppObservers) {
            Object[] observers = view.mMiniAppObservers.toArray();
            for (Object observer : observers) {
                ((MiniAppObserver) observer).onMiniAppLoadProgress(item.getMiniApp(), progress);
            }
        }
    }

    @Override
    public void onLoadSuccess(JSViewItem item) {
        JSViewParent view = this.parent;
        synchronized (view.mMiniAppObservers) {
            Object[] observers = view.mMiniAppObservers.toArray();
            for (Object observer : observers) {
                ((MiniAppObserver) observer).onMiniAppLoadSuccess(item.getMiniApp());
            }
        }
        // JsviewCreate is called only when both the notifier and the item's JS view exist; the
        // observers have been told either way.
        if (view.mJsviewStateNotify == null) return;
        if (item.getJsView() == null) return;
        view.mJsviewStateNotify.JsviewCreate(item.getJsView());
    }

    @Override
    public void onStartLoad(JSViewItem item) {
        JSViewParent view = this.parent;
        synchronized (view.mMiniAppObservers) {
            Object[] observers = view.mMiniAppObservers.toArray();
            for (Object observer : observers) {
                ((MiniAppObserver) observer).onMiniAppStartLoad(item.getMiniApp());
            }
        }
    }

    @Override
    public void onVisibleReady(JSViewItem item) {
        JSViewParent view = this.parent;
        synchronized (view.mMiniAppObservers) {
            Object[] observers = view.mMiniAppObservers.toArray();
            for (Object observer : observers) {
                ((MiniAppObserver) observer).onMiniAppVisibleReady(item.getMiniApp());
            }
        }
    }

    @Override
    public void onBackupAddressSwitching(JSViewItem item, MiniAppParams oldObj, MiniAppParams newObj) {
        JSViewParent view = this.parent;
        synchronized (view.mMiniAppObservers) {
            Object[] observers = view.mMiniAppObservers.toArray();
            // The item may be null here, and then observers receive a null MiniApp alongside the
            // old and new params.
            MiniApp miniApp = item != null ? item.getMiniApp() : null;
            for (Object observer : observers) {
                ((MiniAppObserver) observer).onMiniAppBackupSwitching(miniApp, oldObj, newObj);
            }
        }
    }
}
