/*
 * Calls a plugin method reflectively for each core event, passing the event Bundle as the only
 * argument, so the method must take one parameter that accepts a Bundle.
 */
package app.jsview.callbacks;

import android.os.Bundle;

import com.solvetra.jsview.AckEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hole style change listener of a plugin (JSViewPluginBridge.registerHoleStyleChange): each shared
 * view layout event from the core calls the plugin's method on its object with the event data.
 */
public final class RevisionRecord implements AckEventListener.AckEventCallback {
    public final String name;
    /**
     * Invoked on target with the Bundle; for a static method the target is ignored.
     */
    public final Method method;
    public final Object target;

    public RevisionRecord(String name, Method method, Object target) {
        this.name = name;
        this.method = method;
        this.target = target;
    }

    @Override
    public void onEvent(Bundle data) {
        try {
            // Done before each call so that a private or package-private plugin method can still
            // be invoked.
            method.setAccessible(true);
            method.invoke(target, data);
        } catch (IllegalAccessException e) {
            // Both reflective failures are printed and swallowed. An exception thrown by the
            // plugin method arrives wrapped as InvocationTargetException and so does not propagate
            // to whoever calls onEvent.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
