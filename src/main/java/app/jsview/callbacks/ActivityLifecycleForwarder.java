/*
 * Forwards the host activity's start, resume, pause and stop events to the item's two bridges. It
 * is registered as an application-wide callback, so events from every activity arrive here. Each
 * handler compares the activity by identity with the item's context and ignores any other
 * activity. Creation, destruction and state-saving events are received but do nothing.
 */
package app.jsview.callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelravo.js_view_app.view.JSViewItem;

public final class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    /**
     * The item whose bridges receive the events; its bridge fields are read on every call, so a
     * bridge set or cleared later is picked up.
     */
    public final JSViewItem item;

    public ActivityLifecycleForwarder(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the exact activity object that hosts the item passes this identity check. The
        // content shell bridge is always told before the runtime bridge, and a null bridge is
        // skipped.
        if (activity == this.item.getContext()) {
            if (this.item.mJContentShellJBridge != null) {
                this.item.mJContentShellJBridge.onPause();
            }
            if (this.item.mJsvRuntimeBridge != null) {
                this.item.mJsvRuntimeBridge.onPause();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.item.getContext()) {
            if (this.item.mJContentShellJBridge != null) {
                this.item.mJContentShellJBridge.onResume();
            }
            if (this.item.mJsvRuntimeBridge != null) {
                this.item.mJsvRuntimeBridge.onResume();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == this.item.getContext()) {
            if (this.item.mJContentShellJBridge != null) {
                this.item.mJContentShellJBridge.onStart();
            }
            if (this.item.mJsvRuntimeBridge != null) {
                this.item.mJsvRuntimeBridge.onStart();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.item.getContext()) {
            if (this.item.mJContentShellJBridge != null) {
                this.item.mJContentShellJBridge.onStop();
            }
            if (this.item.mJsvRuntimeBridge != null) {
                this.item.mJsvRuntimeBridge.onStop();
            }
        }
    }
}
