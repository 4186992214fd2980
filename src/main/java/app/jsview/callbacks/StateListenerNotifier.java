/*
 * Provides static change and clear hooks for an item state listener. Neither hook reads its
 * arguments, so calling them has no effect on the item, the listener or either parameter set.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;

// Both hooks are intentionally no-ops.
public abstract class StateListenerNotifier {
    public static void notifyStateChanged(
            final JSViewItem.JSViewItemStateListener jSViewItemStateListener,
            final JSViewItem jSViewItem,
            final MiniAppParams miniAppParams,
            final MiniAppParams miniAppParams2) {
    }

    public static void notifyStateCleared(
            final JSViewItem.JSViewItemStateListener jSViewItemStateListener,
            final JSViewItem jSViewItem) {
    }
}
