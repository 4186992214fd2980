/*
 * Runs one of three item tasks, picked by the type given at construction. Type 0 handles a load
 * timeout and type 1 broadcasts a network state change. Any other value logs the JsView size and
 * requests a new layout. Network listeners come from the item's net state map, whose entries are
 * the listener and object maps stored by the plugin bridge's registerNetStateChange.
 */
package app.jsview.callbacks;

import android.util.Log;

import cn.seldanix.process_utils.NetConnectionHelper;

import com.pelravo.js_view_app.view.JSViewItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class JSViewItemTaskRunnable implements Runnable {
    public final int type;
    public final JSViewItem item;

    public JSViewItemTaskRunnable(JSViewItem jSViewItem, int i) {
        this.type = i;
        this.item = jSViewItem;
    }

    @Override
    public final void run() {
        int i = this.type;
        JSViewItem jSViewItem = this.item;
        switch (i) {
            case 0:
                // Load timed out: defer while hidden, else try a backup or report failure
                if (!jSViewItem.ignoreBackgroundState && jSViewItem.getWindowVisibility() != 0) {
                    // Visibility 0 is View.VISIBLE. While the window is hidden, the failure is
                    // only recorded in mNeedCallFail, unless ignoreBackgroundState lets the
                    // timeout act anyway.
                    jSViewItem.mNeedCallFail = true;
                    return;
                }
                // A null or empty backup list ends in a load failure report; otherwise the whole
                // list is handed to loadBackUpParams.
                if (jSViewItem.getMiniApp().getParams().getBackupList() != null
                        && !jSViewItem.getMiniApp().getParams().getBackupList().isEmpty()) {
                    jSViewItem.loadBackUpParams(jSViewItem.getMiniApp().getParams().getBackupList());
                    return;
                } else {
                    jSViewItem.notifyLoadFail();
                    return;
                }
            case 1:
                // Network state changed: notify registered listeners and bridges
                boolean isConnected = NetConnectionHelper.isConnected();
                Log.d("JSViewItem", "net change:" + isConnected);
                for (Map map : jSViewItem.mNetStateListenerMap.values()) {
                    try {
                        ((Method) map.get("listener")).setAccessible(true);
                        Method method = (Method) map.get("listener");
                        Object obj = map.get("object");
                        Object[] objArr = new Object[1];
                        // Each listener method receives a single Integer: 1 when connected and 0
                        // when not.
                        objArr[0] = Integer.valueOf(isConnected ? 1 : 0);
                        method.invoke(obj, objArr);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e2) {
                        e2.printStackTrace();
                    }
                }
                // The bridges hear the change after all registered listeners, with the runtime
                // bridge first.
                if (jSViewItem.mJsvRuntimeBridge != null) {
                    jSViewItem.mJsvRuntimeBridge.netStateChange(isConnected);
                }
                if (jSViewItem.mJContentShellJBridge != null) {
                    jSViewItem.mJContentShellJBridge.netStateChange(isConnected);
                    return;
                }
                return;
            default:
                // Logs the JsView size as width x height, for example 1280x720, before forcing a
                // layout pass.
                Log.d("JSViewItem", jSViewItem.getJsView().getWidth() + "x" + jSViewItem.getJsView().getHeight());
                jSViewItem.getJsView().requestLayout();
                return;
        }
    }
}
