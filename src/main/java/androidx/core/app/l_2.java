package androidx.core.app;

import android.view.View;

import app.bridge.callback.WarmUpViewCallback;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;

/**
 * Mode 5: hides the mini-app top bar (MainPageProxy, second argument the bar). Mode 6: warms up
 * the view the runtime bridge's warmUpView asked for, once the StartUpHook allowed it.
 */
public final class l_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;
    public final int d;

    public l_2(Object owner, Object arg, int mode, int extra) {
        this.a = owner;
        this.b = arg;
        this.c = mode;
        this.d = extra;
    }

    @Override
    public void run() {
        switch (c) {
            case 5:
                ((View) b).setVisibility(View.GONE);
                return;
            default: {
                WarmUpViewCallback cb = (WarmUpViewCallback) a;
                JSViewItem item = cb.bridge.mJsViewItem;
                item.getJsViewController().warmUpMiniApp(cb.viewId, (MiniAppParams) b, item);
            }
        }
    }
}
