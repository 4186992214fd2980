/*
 * Record for one cached version as kept in the manifest.
 */
package com.pelravo.js_view_app.localization;

/**
 * 本地化版本实体。
 */
public final class CacheEntry {
    public String version;
    public String core;
    public long bytes;
    public long seq;
    public boolean ready;

}
