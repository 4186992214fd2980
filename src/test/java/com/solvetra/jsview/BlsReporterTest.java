package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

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
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BlsReporterTest {

    private static List<Map<String, String>> jsviewRuns() {
        return BiHandler.events().stream().filter(e -> "jsview_run".equals(e.get("event"))).collect(Collectors.toList());
    }

    @Test
    public void readyCoreSendsJsviewRunOncePerProcessWithTheEncryptedDeviceInfo() throws Exception {
        // The report is once per process, and the test classes share one: start as a new process would.
        Field queued = BlsReporter.class.getDeclaredField("networkReportQueued");
        queued.setAccessible(true);
        queued.setBoolean(null, false);
        BiHandler.register();
        BiHandler.clear();
        JsView.setBiServer(LocalServer.baseUrl() + BiHandler.PREFIX + "ott_event/track?APIVersion=0.6.0");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A TV box on ethernet: the report waits while the link is mobile.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JsView.setLocalAuthorityData("[]");
        JsView.specificJsViewCoreInfo("1300", null, null, null, null, null);
        JsView.requestSdk(activity, "1300", 0, new JsView.JsViewReadyCallback() {
        });
        for (int i = 0; i < 100 && jsviewRuns().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A second core ready in the same process is not reported again.
        JsView.specificJsViewCoreInfo("1301", null, null, null, null, null);
        JsView.requestSdk(activity, "1301", 0, new JsView.JsViewReadyCallback() {
        });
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
        assertTrue(encrypted.length > 0 && encrypted.length % 256 == 0);
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("device_type"));
    }
}
