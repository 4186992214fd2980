/*
 * Checks that DataCollector events reach the BI endpoint served by BiHandler, carrying the common
 * fields and each event's own keys. setUp registers the handler, clears its event log and calls
 * init. Each test sends one event, then polls with awaitEvent until an event of that name is
 * logged. Sending is asynchronous, so no test reads the log straight after the call.
 */
package com.solvetra.data_collector_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.solvetra.data_collector_http.DataCollector;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BiHandler;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    private DataCollector collector;

    // DataCollector is one per process and only its first init counts, so the common fields are
    // compared with what it holds. Its BI URL is the one the app set up.
    @Before
    public void setUp() throws Exception {
        BiHandler.register();
        BiHandler.clear();
        collector = DataCollector.getInstance();
        collector.init(RuntimeEnvironment.getApplication(), "jsview", "wifi-mac", "wire-mac", "box", "uuid-1");
    }

    private static Map<String, String> awaitEvent(String name) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, and returns the first logged event
        // whose event field matches.
        for (int i = 0; i < 200; i++) {
            for (Map<String, String> event : BiHandler.events()) {
                if (name.equals(event.get("event"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + name + " event reached the server");
    }

    @Test
    public void eventReachesTheServerWithCommonFieldsAndItsKeys() throws Exception {
        // The info JSON holds a space, and the later check shows it arrives exactly as sent.
        collector.appQuit("com.example.app", "{\"k\":\"a b\"}");

        Map<String, String> event = awaitEvent("app_quit");
        assertEquals("0.6.0", event.get("APIVersion"));
        // __topic__ carries a date in yyyy-MM-dd form.
        assertTrue(event.get("__topic__").matches("\\d{4}-\\d{2}-\\d{2}"));
        // Compared with the collector's own fields, since the values passed to init in setUp may
        // not be the ones it holds.
        assertEquals(collector.mUUID, event.get("uuid"));
        assertEquals("74", event.get("bi_version"));
        assertEquals(collector.mReporter, event.get("reporter"));
        assertEquals("com.example.app", event.get("package_name"));
        assertEquals("{\"k\":\"a b\"}", event.get("info"));
    }

    @Test
    public void jsviewRunCarriesTheRsaEncryptedPayloadInBlocks() throws Exception {
        StringBuilder json = new StringBuilder("{\"mac\":\"00:11:22:33:44:55\",\"pad\":\"");
        // Pads the JSON past 300 characters, so the encrypted payload needs more than one RSA
        // block.
        while (json.length() < 300) {
            json.append('x');
        }
        json.append("\"}");
        // The third argument is null, and the event is expected to have no referrer key; the info
        // argument is the already-encrypted JSON.
        collector.jsviewRun("com.pelravo.chmarket", "12", null, "1.0", "core-1", DataCollectorBase.rasEncrypt(json.toString()));

        Map<String, String> event = awaitEvent("jsview_run");
        assertEquals("core-1", event.get("core_ver"));
        assertFalse(event.containsKey("referrer"));
        String info = event.get("info");
        // The plain MAC address must not appear in what was sent.
        assertFalse(info.contains("00:11:22"));
        // 300+ plain bytes need two 245-byte RSA blocks of 256 encrypted bytes each.
        assertEquals(512, Base64.decode(info, Base64.DEFAULT).length);
    }

    @Test
    public void systemStartupPairsEveryValueWithAKey() throws Exception {
        collector.systemStartup("rom-1", "git-1", "vendor-1", "sys-1", "info-1");

        Map<String, String> event = awaitEvent("system_startup");
        // An empty value is left out of the event.
        assertEquals(collector.mWireMac.isEmpty() ? null : collector.mWireMac, event.get("wire"));
        // Each remaining argument arrives under its own key, in call order.
        assertEquals("rom-1", event.get("rom_ver"));
        assertEquals("git-1", event.get("git_ver"));
        assertEquals("vendor-1", event.get("rom_vendor"));
        assertEquals("sys-1", event.get("system_name"));
        assertEquals("info-1", event.get("info"));
    }
}
