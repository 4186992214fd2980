/*
 * Marker interface with no methods; InnerSurfaceListener is its implementation here.
 */
package com.pelravo.js_view_app;

public interface InnerListener {
}
