/*
 * Declares Type, the plugin kinds, of which URLResolve is the only one, plus a Creator that
 * JsViewPlugin calls to make an instance, which comes back as a plain Object.
 */
package com.solvetra.jsview;

import java.net.URL;
import java.net.URLConnection;

/**
 * The kinds of plugin the app offers the core, and the interface of each.
 */
public interface JsViewPluginInterface {
    enum Type {
        URLResolve
    }

    /** Opens the connections the core needs for http and https URLs. */
    interface URLResolve {
        URLConnection openConnection(URL url, int timeout, Exception error);
    }

    /** Makes a plugin instance of the type. */
    interface Creator {
        Object create(Type type);
    }
}
