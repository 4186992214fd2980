/*
 * Answers a mini app reload request by reloading the item given at construction. The MiniApp
 * argument is not consulted, so the stored item is always the one reloaded.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.view.JSViewItem;

public final class ReloadForwarder implements MiniApp.ReloadAble {
    public final JSViewItem item;

    public ReloadForwarder(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public final void reload(MiniApp miniApp) {
        this.item.reload();
    }
}
