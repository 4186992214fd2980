/*
 * Loads the main page URL once the network is usable, or shows an error dialog and waits for
 * connectivity to try again.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.view.PopupDialog;

public final class NetworkCheckRunnable implements Runnable {

    public final MainPageProxy proxy;

    public NetworkCheckRunnable(MainPageProxy page) {
        proxy = page;
    }

    @Override
    public final void run() {
        boolean ignore_network_state = JSViewApp.getInstance().getBooleanConfig("ignoreNetState");
        // The ignoreNetState config skips the connectivity check entirely and loads right away.
        if (ignore_network_state || NetworkHelper.getInstance().isConnected(proxy.mActivity)) {
            proxy.loadUrl();
        } else {
            PopupDialog popupDialog = new PopupDialog(proxy.mActivity);
            popupDialog.setTitle("网络错误");
            popupDialog.setContent(R.string.jsv_net_disconnect);
            // Its single button only dismisses the dialog; the retry below is queued regardless of
            // what the user does.
            popupDialog.setOnBtnClickListener(new DismissDialogClickListener(popupDialog));
            popupDialog.setLeftBtn("确定");
            popupDialog.show();

            // retry once the network is back
            proxy.mNetworkHelper.runWhenNetConnected(proxy.mActivity, () -> run());
        }
    }
}
