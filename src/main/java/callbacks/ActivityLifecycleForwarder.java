/*
 * Watches every activity of the application but acts only when the one activity it was made for is
 * destroyed. It then unhooks itself and releases the parent's views. All other lifecycle callbacks
 * are left empty.
 */
package callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelravo.js_view_app.view.JSViewParent;

/**
 * Registered by a JSViewParent built with an Activity context. When that activity is destroyed the
 * parent's mini apps are released and this callback removes itself. Pause and resume reach the
 * parent through its window focus and visibility.
 */
public final class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    public final JSViewParent parent;
    /**
     * Compared by reference in onActivityDestroyed, because the application reports every activity
     * to this callback.
     */
    public final Activity activity;

    public ActivityLifecycleForwarder(JSViewParent parent, Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroy of any other activity is ignored and leaves the parent's views in place.
        if (activity != this.activity) {
            return;
        }
        // Unregistering first means the application no longer references this callback, and
        // through it the parent and activity, once they are gone.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        parent.releaseJSView();
    }
}
