package androidx.core.app;

import app.jsview.callbacks.AppConfigRunnable;
import app.jsview.callbacks.JSViewItemPageListener;

import com.pelravo.js_view_app.view.JSViewItem;

/**
 * One runnable class for several small jobs, chosen by mode. Main-thread follow-ups of a
 * JSViewItem load: mode 7, the page reported loaded; mode 8, the app config arrived (cores from
 * 811136 report success only with app info). A warming-up item reports its success once attached
 * to a window instead.
 */
public final class f implements Runnable {
    public final int mode;
    public final Object a;

    public f(int mode, Object a) {
        this.mode = mode;
        this.a = a;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7: {
                JSViewItem item = ((JSViewItemPageListener) a).item;
                if (!item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
                break;
            }
            case 8: {
                JSViewItem item = ((AppConfigRunnable) a).item;
                if (item.mLoaded && !item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
                break;
            }
            default:
                break;
        }
    }
}
