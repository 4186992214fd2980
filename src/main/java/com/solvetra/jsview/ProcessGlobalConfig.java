/*
 * Collects process-wide engine settings into one Bundle. Scalar options go straight into config,
 * while trace headers and server entries gather in nested Bundles that are created on first use
 * and attached under their keys only when toBundle runs. toBundle returns the same config instance
 * on every call.
 */
package com.solvetra.jsview;

import android.os.Bundle;
import android.util.Log;

public class ProcessGlobalConfig {

    private Bundle netTraceHeaders = null;
    private Bundle netServers = null;
    Bundle config = new Bundle();

    /**
     * http请求头注入
     * kv此处不做要求，但使用方需要自己判断合理性和有效性
     * @param k not empty anc not null, or it will be blocked.
     * @param v not null
     */
    public void appendNetTraceHeader(final String k, final String v) {
        // Null or empty keys and null values are logged and dropped; a repeated key overwrites the
        // earlier value.
        if (k == null || k.isEmpty() || v == null){
            Log.e("ProcessGlobalConfig", "appendNetTraceHeader: not accept invalid key or value");
            return;
        }

        if(netTraceHeaders == null){
            netTraceHeaders = new Bundle();
        }

        synchronized (netTraceHeaders){
            netTraceHeaders.putString(k, v);
        }
    }

    public Bundle toBundle(){
        putNetTraceHeaders();
        putNetServers();
        return config;
    }

    private void putNetTraceHeaders(){
        if(netTraceHeaders != null){
            config.putBundle("NetTraceHeaders", netTraceHeaders);
        }
    }
    private void putNetServers(){
        if(netServers != null){
            config.putBundle("NetServers", netServers);
        }
    }

    public void setV8MaxHeapSize(int v){
        config.putInt("V8MaxHeapSize", v);
    }

    public void setV8InitialHeapSize(int v){
        config.putInt("V8InitialHeapSize", v);
    }

    public void setLogConfig(String logNetServer){
        if(netServers == null){
            netServers = new Bundle();
        }
        netServers.putString("log", logNetServer);
    }

    private boolean cookieDisabled = false;
    /**
     * Writes AllowCookie false into config and also records the choice for isCookieDisabled;
     * nothing here turns cookies back on.
     */
    public void disableCookie(){
        config.putBoolean("AllowCookie", false);
        cookieDisabled = true;
    }

    public void setLruCacheSize(long v){
        config.putLong("LruCacheSize", v);
    }

    /**
     * The int is stored with putLong, so a reader must use getLong for "LruCacheDirType".
     */
    public void setLruCacheDirType(int v){
        config.putLong("LruCacheDirType", v);
    }

    private String auth = null;
    /**
     * The value is kept both under "auth" in the NetServers group and in the field that getAuth
     * returns.
     */
    public void setAuth(String v){
        if(netServers == null){
            netServers = new Bundle();
        }
        netServers.putString("auth", v);
        auth = v;
    }

    public Bundle getNetTraceHeaders() {
        return netTraceHeaders;
    }

    public boolean isCookieDisabled() {
        return cookieDisabled;
    }

    public String getAuth() {
        return auth;
    }
}
