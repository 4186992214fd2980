/*
 * Calls a method on a class found by name through the dev tools class loader, resolving the Method
 * once and reusing it for every later call.
 */
package com.solvetra.jsview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveInvoker {
    public final String className;
    public Method method;
    public final String methodName;

    public ReflectiveInvoker(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public final Object invoke(Object owner, Class[] paramTypes, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The lookup happens on the first successful call only, so later calls ignore paramTypes;
        // if loading or lookup throws, method stays null and the next call tries again.
        if (this.method == null) {
            Class<?> targetClass = JsViewDevToolsProxy.getClassLoader().loadClass(this.className);
            this.method = targetClass.getMethod(this.methodName, paramTypes);
            this.method.setAccessible(true);
        }
        return this.method.invoke(owner, args);
    }
}
