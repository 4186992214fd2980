/*
 * Holds one reflective call target for a JsViewCoreProxy, either a resolved Method or a method
 * name with parameter types, and hands each invocation to a TaskDispatcher.
 */
package com.solvetra.jsview;

import android.util.Log;

import app.plugin.TaskDispatcher;

import java.lang.reflect.Method;

// Create method_name with params_name
public final class CoreMethodCall {
    public final JsViewCoreProxy core;
    public Method method;
    public Class[] paramTypes;
    public String methodName;
    public boolean ready;
    public CoreMethodCall(JsViewCoreProxy core) {
        this.core = core;
        method = null;
        paramTypes = null;
        methodName = null;
        this.ready = false;
    }

    public final void invoke(Object... params) {
        TaskDispatcher task = new TaskDispatcher(this, params, 8);
        // With ready true the call runs synchronously on this thread, but only once the proxy has
        // a root view; otherwise it is logged and dropped. With ready false it is posted to the
        // proxy's UI thread.
        boolean ready = this.ready;
        JsViewCoreProxy core = this.core;
        if (ready) {
            if (JsViewCoreProxy.getRootView(core) == null) {
                Log.e("JsViewCoreProxy", "Error: failed sync call before core ready, method=" + methodName);
            }
            else {
                task.run();
            }
        }
        else {
            JsViewCoreProxy.runOnUiThread(core, task);
        }
    }

    public final boolean hasTarget() {
        return method != null || methodName != null;
    }
}
