package app.jsview.callbacks;

import android.view.View;
import android.widget.TextView;

import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.view.DefaultStartupRenderer;

/** Counts the startup timer down once a second and hides the startup screen
  * when the count is over and the app has loaded. **/
public final class StartupCountdown implements Runnable {
    public final DefaultStartupRenderer renderer;

    public StartupCountdown(DefaultStartupRenderer renderer) {
        this.renderer = renderer;
    }

    @Override public final void run() {
        renderer.mStartupCount--;
        // Decrements before testing, so a count of 3 shows 2, then 1. At zero nothing is reposted,
        // and startup is hidden here only if the app already loaded.
        if (renderer.mStartupCount > 0) {
            TextView counter = renderer.mRootView.findViewById(R.id.PageLoadTimer);
            counter.setText(renderer.mStartupCount + "");
            counter.setVisibility(View.VISIBLE);
            renderer.mMainHandler.postDelayed(renderer.mCountRun, 1000);
        } else if (renderer.mAppLoaded) renderer.hideStartup();
    }
}
