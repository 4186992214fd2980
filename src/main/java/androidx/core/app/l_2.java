package androidx.core.app;

import android.view.View;

/**
 * One runnable class for several small posted jobs, chosen by mode. Mode 5: hide the main page's
 * top bar (MainPageProxy posts it 3 s after the first BACK shows the bar).
 */
public final class l_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int mode;
    public final int arg;

    public l_2(Object a, Object b, int mode, int arg) {
        this.a = a;
        this.b = b;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 5:
                ((View) b).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
