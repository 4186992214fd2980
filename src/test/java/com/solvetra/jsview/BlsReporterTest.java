/*
 * Checks that BlsReporter sends one jsview_run event per process, carrying encrypted device info.
 * The test first resets the reporter's static flags and the network helper, with the active
 * network set to ethernet, and registers BiHandler with an empty log. It then readies core 1310
 * and polls for the report, readies core 1311 and waits again. Exactly one report must exist,
 * whose Base64 info decodes to whole 256-byte blocks with no device_type key in clear.
 */
package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.solvetra.jsview.common_tools.NetConnectionHelper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.BiHandler;

@RunWith(RobolectricTestRunner.class)
public class BlsReporterTest {

    private static List<Map<String, String>> jsviewRuns() {
        return BiHandler.events().stream().filter(e -> "jsview_run".equals(e.get("event"))).collect(Collectors.toList());
    }

    @Test
    public void readyCoreSendsJsviewRunOncePerProcessWithTheEncryptedDeviceInfo() throws Exception {
        // The report is once per process and the test classes share one: the report's flags and the
        // network helper (with the work it queued) start afresh, as in a new process. A TV box on
        // ethernet: the report waits while the link is mobile.
        for (String flag : new String[] {"networkReportQueued", "apiUnset"}) {
            // The flags are private and static, so reflection opens them and setBoolean(null, …)
            // writes them without an instance.
            Field field = BlsReporter.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected ethernet link as the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // destroy comes before doInit so the helper reads the ethernet state set above instead of
        // keeping earlier state.
        NetConnectionHelper.destroy();
        NetConnectionHelper.doInit(activity.getApplicationContext());
        BiHandler.register();
        BiHandler.clear();

        JsView.setLocalAuthorityData("[]");
        JsView.specificJsViewCoreInfo("1310", null, null, null, null, null);
        JsView.requestSdk(activity, "1310", 0, new JsView.JsViewReadyCallback() {
        });
        // Polls up to 100 times at 50 ms for the first jsview_run report.
        for (int i = 0; i < 100 && jsviewRuns().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A second core ready in the same process is not reported again.
        JsView.specificJsViewCoreInfo("1311", null, null, null, null, null);
        JsView.requestSdk(activity, "1311", 0, new JsView.JsViewReadyCallback() {
        });
        // Gives the second core about 500 ms, enough for a repeat report to reach the log if one
        // were sent.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        List<Map<String, String>> runs = jsviewRuns();
        assertEquals(1, runs.size());
        Map<String, String> run = runs.get(0);
        assertEquals(activity.getPackageName(), run.get("package_name"));
        // The device info goes in 2048-bit RSA blocks, Base64 encoded.
        byte[] encrypted = Base64.decode(run.get("info"), Base64.DEFAULT);
        // A non-empty length that is a multiple of 256 means whole RSA blocks.
        assertTrue(encrypted.length > 0 && encrypted.length % 256 == 0);
        // ISO-8859-1 maps each byte to one char, so the search for device_type sees every byte of
        // the decoded info.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("device_type"));
    }
}
