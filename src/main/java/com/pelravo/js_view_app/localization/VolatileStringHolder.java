/*
 * Mutable string holder whose writes are visible to reads on other threads.
 */
package com.pelravo.js_view_app.localization;

public final class VolatileStringHolder {
    public volatile String value;
}
