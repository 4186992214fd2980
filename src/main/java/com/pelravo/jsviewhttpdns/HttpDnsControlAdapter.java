/*
 * Bridges the AliHttpDnsUtils.ControlCustom callbacks to this package's helpers. Network state
 * comes from TimeOfWorld, request pacing uses the key LauncherHttpDnsRequest, and resolved IPs
 * persist in the jsview_http_dns preferences file under ip_ plus the host.
 */
package com.pelravo.jsviewhttpdns;

public final class HttpDnsControlAdapter implements AliHttpDnsUtils.ControlCustom {
    public final JSViewHttpDNSProxy proxy;

    public HttpDnsControlAdapter(JSViewHttpDNSProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean isNetConnected() {
        return TimeOfWorld.isConnected(proxy.mContext);
    }

    @Override
    public boolean ifOutGap() {
        return TimeGapControl.ifOutGap("LauncherHttpDnsRequest");
    }

    @Override
    public void consumeRetryTimes() {
        // The key must already be registered with TimeGapControlBase; otherwise this and
        // recordUpdateTime only log an error and change nothing.
        TimeGapControlBase.consumeRetryTimes("LauncherHttpDnsRequest");
    }

    @Override
    public void recordUpdateTime() {
        TimeGapControlBase.recordTime("LauncherHttpDnsRequest");
    }

    @Override
    public void saveIp(String host, String ip) {
        // commit writes synchronously, so the calling thread waits for the disk write.
        proxy.mContext.getApplicationContext().getSharedPreferences("jsview_http_dns", 0)
                .edit().putString("ip_" + host, ip)
                .commit();
    }

    @Override
    public String getSavedIp(String host) {
        // Returns null when nothing is saved for the host.
        return proxy.mContext.getApplicationContext().getSharedPreferences("jsview_http_dns", 0)
                .getString("ip_" + host, null);
    }

    @Override
    public void emitDebugLog(final String type, String host, String ips) {

    }
}
