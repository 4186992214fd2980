/*
 * A HashMap pre-filled with two GapStatus entries, keyed by HomepageRequest and
 * LauncherHttpDnsRequest.
 */
package com.pelravo.jsviewhttpdns;

import java.util.HashMap;

public final class RequestGapConfigs extends HashMap {
    public RequestGapConfigs() {
        put("HomepageRequest", new TimeGapControlBase.GapStatus(3600000L, 5L));
        put("LauncherHttpDnsRequest", new TimeGapControlBase.GapStatus(30000L, 1L));
    }
}
