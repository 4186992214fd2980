/*
 * Dispatches a broadcast by mode. Mode 3 only stops its MainService; any other mode treats the
 * owner as a JSViewItem and maps the package action to an event name for the bridge. Unknown
 * actions and a missing bridge end the call without effect.
 */
package androidx.core.content.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.service.MainService;

import java.util.HashMap;
import java.util.Map;

/**
 * Mode 2: JSViewItem's package receiver. PACKAGE_ADDED, PACKAGE_REMOVED and INSTALL_FAILURE reach
 * the mini app as install, uninstall and installfail through jContentShellJBridge.
 * Mode 3: MainService's kill receiver. qcode.app.action.kill_popservice stops the popup service.
 */
public final class b_2 extends BroadcastReceiver {
    /**
     * The mode. Only 3 is tested, so every other value takes the JSViewItem path.
     */
    public final int a;
    /**
     * The MainService for mode 3, otherwise the JSViewItem.
     */
    public final Object b;

    public b_2(int mode, Object owner) {
        this.a = mode;
        this.b = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (a == 3) {
            // The intent's action is not checked on this path, so any broadcast this receiver gets
            // stops the service.
            Log.i("MainService", "kill popup service");
            ((MainService) b).stopSelf();
            return;
        }
        JSViewItem item = (JSViewItem) b;
        String action = intent.getAction();
        Log.d("JSViewItem", "package broadcast: " + action);
        String event;
        // The bridge receives only these three events; any other action returns before the bridge
        // is touched.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            event = "install";
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            event = "uninstall";
        } else if ("android.intent.action.INSTALL_FAILURE".equals(action)) {
            event = "installfail";
        } else {
            return;
        }
        // This check comes after the action check, so every broadcast is still logged above; with
        // no bridge the event is dropped.
        if (item.mJContentShellJBridge == null) {
            return;
        }
        Uri data = intent.getData();
        Map<String, Object> map = new HashMap<>();
        map.put("action", event);
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name,
        // e.g. package:com.example.game gives com.example.game. Without data the name is empty.
        map.put("packageName", data == null ? "" : data.getSchemeSpecificPart());
        item.mJContentShellJBridge.evaluateInstallUninstall(map);
    }
}
