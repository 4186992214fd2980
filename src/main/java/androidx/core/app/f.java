package androidx.core.app;

import app.jsview.callbacks.AppConfigRunnable;
import app.jsview.callbacks.JSViewItemPageListener;

import com.pelravo.js_view_app.view.JSViewItem;

/**
 * Main-thread follow-ups of a JSViewItem load. Mode 7: the page reported loaded. Mode 8: the app
 * config arrived after the page had loaded (cores from 811136 report success only with app info).
 * A warming-up item reports its success once attached to a window instead.
 */
public final class f implements Runnable {
    public final int a;
    public final Object b;

    public f(int mode, Object owner) {
        this.a = mode;
        this.b = owner;
    }

    @Override
    public void run() {
        switch (a) {
            case 7: {
                JSViewItem item = ((JSViewItemPageListener) b).item;
                if (!item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
                return;
            }
            default: {
                JSViewItem item = ((AppConfigRunnable) b).item;
                if (item.mLoaded && !item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
            }
        }
    }
}
