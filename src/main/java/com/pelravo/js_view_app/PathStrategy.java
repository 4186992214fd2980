package com.pelravo.js_view_app;

/**
 * Marker for strategies that map a content {@link android.net.Uri} to a {@link java.io.File}.
 */
public interface PathStrategy
{
}
