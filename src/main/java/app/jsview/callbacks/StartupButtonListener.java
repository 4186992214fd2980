/*
 * Closes and forgets the renderer's startup dialog, then acts on which button was clicked and the
 * stored result code. The right button with code -2 or -3 asks the parent view to go back, and
 * when that fails it finishes the hosting Activity or stops the hosting Service. The right button
 * with any other code finishes the app, and every other button reloads it.
 */
package app.jsview.callbacks;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.view.DefaultStartupRenderer;

/** Handles the buttons of the startup error dialog: the right button goes back
  * or exits, the other one reloads the app. **/
public final class StartupButtonListener implements View.OnClickListener {
    public final DefaultStartupRenderer renderer;
    public final int resultCode;
    public final MiniApp app;

    public StartupButtonListener(DefaultStartupRenderer renderer, int resultCode, MiniApp app) {
        this.renderer = renderer;
        this.resultCode = resultCode;
        this.app = app;
    }

    @Override public final void onClick(View v) {
        // Setting mDialog to null after dismissing means a later click does not dismiss the same
        // dialog again.
        if (renderer.mDialog != null) {
            renderer.mDialog.dismiss();
            renderer.mDialog = null;
        }
        if (v.getId() == R.id.btn_right) {
            if (resultCode == -2 ||
                    resultCode == -3) {
                // Going back is tried only when a controller exists; without one the click just
                // closes the dialog.
                if (renderer.mJsViewParent.getJsViewController() != null)
                    if (!renderer.mJsViewParent.goBack()) { // 返回失败, 没有上一 uri;
                        if (renderer.mJsViewParent.getContext() instanceof Activity)
                            ((Activity) renderer.mJsViewParent.getContext()).finish();
                        else if (renderer.mJsViewParent.getContext() instanceof Service)
                            ((Service) renderer.mJsViewParent.getContext()).stopSelf();
                    }
            } else app.finish(true);
        } else app.reload();
    }
}
