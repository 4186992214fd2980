/*
 * Checks that BiLog sends events to the analytics host only while the disableBILOG config is
 * false. BiHandler on the local server collects the decoded events, so only the call made after
 * re-enabling should arrive.
 */
package com.pelravo.js_view_app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelravo.js_view_app.JSViewApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BiHandler;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BiLogTest {

    @Test
    public void eventsGoOverHttpsToTheAnalyticsHostUnlessTheBiConfigIsDisabled() throws Exception {
        BiHandler.register();
        BiHandler.clear();
        LocalServer.clearReceived();
        Context context = RuntimeEnvironment.getApplication();
        // Both calls below are made while logging is disabled, so neither of them may show up in
        // the collected events.
        JSViewApp.getInstance().setConfig("disableBILOG", true);
        BiLog.pageView(context, "popup", "off", null);
        BiLog.miniAppQuitLog(context, "1.0", 5, "http://127.0.0.1/app", "off", "off");
        JSViewApp.getInstance().setConfig("disableBILOG", false);
        BiLog.pageQuit(context, "popup", "on", 3);
        // Waits up to 200 × 20 ms for the first event, then 200 ms more so that any late event
        // from the disabled calls would also land before the size is checked.
        for (int i = 0; i < 200 && BiHandler.events().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);

        List<Map<String, String>> events = BiHandler.events();
        assertEquals(1, events.size());
        assertEquals("page_quit", events.get(0).get("event"));
        assertEquals("on", events.get(0).get("page_title"));
        // BiLog's fixed https://analytics.example, reached through the stub server's HTTPS side.
        LocalServer.Request request = LocalServer.received(BiHandler.PREFIX).get(0);
        // The request must arrive on the HTTPS side and carry the host analytics.example, not the
        // server's loopback address.
        assertTrue(request.https);
        assertEquals("analytics.example", request.host);
    }
}
