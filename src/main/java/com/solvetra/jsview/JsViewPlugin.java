/*
 * Process-wide registry behind one class lock: registerCreator keeps one creator per Type, create
 * asks that creator for a new instance, and initial stores the core's class loader.
 */
package com.solvetra.jsview;

import java.util.HashMap;

/**
 * Plugins the app offers the core, registered by type; the core makes an instance with create().
 */
public final class JsViewPlugin {
    private static final HashMap<JsViewPluginInterface.Type, JsViewPluginInterface.Creator> sCreators = new HashMap<>();
    private static ClassLoader sCoreLoader = null;

    private JsViewPlugin() {
    }

    /** Called once the core classes are loaded, with their class loader. */
    public static synchronized void initial(ClassLoader coreLoader) {
        sCoreLoader = coreLoader;
    }

    public static synchronized void registerCreator(JsViewPluginInterface.Type type, JsViewPluginInterface.Creator creator) {
        // A second registration for the same type replaces the first.
        sCreators.put(type, creator);
    }

    /** A new plugin of the type, or null when none is registered. */
    @CalledByReflect
    public static synchronized Object create(JsViewPluginInterface.Type type) {
        JsViewPluginInterface.Creator creator = sCreators.get(type);
        // The creator runs while the class lock is held, so it must not wait on another thread
        // that calls into this class.
        return creator == null ? null : creator.create(type);
    }

    public static synchronized ClassLoader getCoreLoader() {
        return sCoreLoader;
    }
}
