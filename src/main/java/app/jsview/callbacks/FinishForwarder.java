/*
 * Adapts the mini app finish callback to one of two static finish routines on JSViewParent, chosen
 * by the type given at construction.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;

public final class FinishForwarder implements MiniApp.FinishAble {
    public final int type;
    public final JSViewItem item;
    public final JSViewParent parent;

    public FinishForwarder(JSViewParent jSViewParent, JSViewItem jSViewItem, int i) {
        this.type = i;
        this.parent = jSViewParent;
        this.item = jSViewItem;
    }

    @Override
    public final void finish(MiniApp miniApp, boolean z) {
        int i = this.type;
        JSViewItem jSViewItem = this.item;
        JSViewParent jSViewParent = this.parent;
        // Type 0 takes the warm item path. Every other value, negatives included, takes the mini
        // app item path. Both paths receive the stored parent and item along with the caller's
        // mini app and flag.
        switch (i) {
            case 0:
                JSViewParent.finishWarmItem(jSViewParent, jSViewItem, miniApp, z);
                return;
            default:
                JSViewParent.finishMiniAppItem(jSViewParent, jSViewItem, miniApp, z);
                return;
        }
    }
}
