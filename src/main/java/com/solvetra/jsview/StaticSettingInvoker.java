/*
 * Lazily resolves a static method on the type held by a FontProxy and calls it with the given
 * arguments. A caller sets methodName, and optionally paramTypes, before the first invokeStatic.
 * The resolved Method is then cached, and the name and types are cleared.
 */
package com.solvetra.jsview;

import android.util.Log;

import java.lang.reflect.Method;

// Create method_name after received params_name
public final class StaticSettingInvoker {
    public final FontProxy staticSettings;
    public Method method;
    public Class[] paramTypes;
    public String methodName;

    public StaticSettingInvoker(FontProxy staticSettings) {
        this.staticSettings = staticSettings;
        this.method = null;
        this.paramTypes = null;
        this.methodName = null;
    }

    public final void invokeStatic(Object... params) {
        FontProxy staticSettings = this.staticSettings;

        // Without an owner type the call is logged and dropped, and nothing is resolved.
        if (FontProxy.getTypeOwner(staticSettings) == null) {
            Log.e("JsViewStaticSettingP", "mJsViewStaticSetting is null");
            return;
        }

        try {
            if (method == null) {
                String methodName = this.methodName;
                if (methodName == null) {
                    throw new RuntimeException("Error: Method name has not set!");
                }

                Log.d("JsViewStaticSettingP", "build function:" + methodName);
                Method created;
                // When paramTypes is unset, the types come from the arguments' runtime classes. A
                // null argument then throws, and a boxed Integer does not match an int parameter;
                // getMethod only finds public methods.
                if (params.length > 0) {
                    Class[] paramTypes = this.paramTypes;
                    if (paramTypes == null) {
                        paramTypes = new Class[params.length];
                        for (int i = 0; i < params.length; i++) {
                            paramTypes[i] = params[i].getClass();
                        }
                    }
                    created = FontProxy.getTypeOwner(staticSettings).getMethod(methodName, paramTypes);
                }
                else {
                    created = FontProxy.getTypeOwner(staticSettings).getMethod(methodName);
                }
                method = created;
                method.setAccessible(true);
                // Cleared once resolved, so later invocations reuse the cached method even if
                // methodName is set again.
                this.paramTypes = null;
                this.methodName = null;
            }

            if (method != null) {
                method.invoke(null, params);
            }

        } catch (Exception e) {
            Log.e("JsViewStaticSettingP", "invoke method error", e);
        }
    }
}
