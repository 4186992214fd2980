/*
 * Passes runtime errors from the JsView to the item's optional runtime exception listener, adding
 * the item so the listener knows which view failed. Each handler reads the listener on every call
 * and skips it when it is null.
 */
package app.jsview.callbacks;

import android.os.Bundle;

import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.view.JSViewItem;

import io.sentry.android.core.SentryLogcatAdapter;

public final class RuntimeExceptionForwarder implements JsView.JsViewOnRuntimeException {
    public final JSViewItem item;

    public RuntimeExceptionForwarder(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public final void onCoreFatalException(Bundle bundle) {
        JSViewItem jSViewItem = this.item;
        if (jSViewItem.mOnJSViewRuntimeException != null) {
            jSViewItem.mOnJSViewRuntimeException.onCoreFatalException(this.item, bundle);
        }
    }

    @Override
    public final void onJsException(Bundle bundle) {
        JSViewItem jSViewItem = this.item;
        if (jSViewItem.mOnJSViewRuntimeException != null) {
            jSViewItem.mOnJSViewRuntimeException.onJsException(this.item, bundle);
        }
    }

    @Override
    public final void onJsModuleLoadFailed(Bundle bundle) {
        SentryLogcatAdapter.w("JSViewItem", "onJsModuleLoadFailed");
        JSViewItem jSViewItem = this.item;
        if (jSViewItem.mOnJSViewRuntimeException != null) {
            this.item.mOnJSViewRuntimeException.onJsModuleLoadFailed(this.item, bundle);
        }
        // If a module fails to load before the mini app reaches STATE_LOADED, the pending timeout
        // is cancelled and the item moves to the backup params at once, after the listener has
        // been told. Once the mini app is loaded, only the listener hears of the failure.
        if (this.item.mMiniApp.getState() != MiniApp.STATE_LOADED) {
            this.item.mMainHandler.removeCallbacks(this.item.mTimeoutRunnable);
            this.item.loadBackUpParams(this.item.mMiniApp.getParams().getBackupList());
        }
    }
}
