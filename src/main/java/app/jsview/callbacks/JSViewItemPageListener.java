/*
 * Relays page status events from the mini app to its JSViewItem: load completion, visible-ready,
 * and requests to try the next backup params.
 */
package app.jsview.callbacks;

import androidx.core.app.f;

import com.pelravo.js_view_app.util.PageStatusListener;
import com.pelravo.js_view_app.view.JSViewItem;

public final class JSViewItemPageListener extends PageStatusListener {
    public final JSViewItem item;

    public JSViewItemPageListener(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public void notifyPageLoaded() {
        // This guard lets the load notice take effect only once. The queued timeout callback is
        // removed before the flag is set, so it does not fire after a successful load.
        if (this.item.mLoaded) {
            return;
        }
        this.item.mMainHandler.removeCallbacks(this.item.mTimeoutRunnable);
        this.item.mLoaded = true;
        // Loaded follow-up work runs on the main thread
        this.item.mMainHandler.post(new f(7, this));
    }

    @Override
    public void notifyVisibleReady() {
        item.onVisibleReadyInternal();
    }

    @Override
    public void tryNextBackupIntent() {
        this.item.loadBackUpParams(this.item.getMiniApp().getParams().getBackupList());
    }
}
