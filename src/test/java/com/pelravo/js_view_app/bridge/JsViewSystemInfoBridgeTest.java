/*
 * Sets the device's Android ID and total memory through Robolectric before the mini app starts. It
 * then checks that jJsvSystemInfoBridge and jDeviceInfo report these values, and that reading the
 * SDK system property gives the SDK level.
 */
package com.pelravo.js_view_app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pelravo.js_view_app.MiniAppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** jJsvSystemInfoBridge and jDeviceInfo (which every JsView gets) as a mini app calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsViewSystemInfoBridgeTest {

    @Test
    public void answersTheDevicesIdMemoryAndProperties() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 << 20 = 2147483648 bytes (2048 MiB); the long shift is needed because the value is
        // one past the int range.
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Started after the seeding, so the bridges read the seeded values.
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());

        assertEquals("a1b2c3", run.js("jJsvSystemInfoBridge", "getAndroidId"));
        assertEquals("a1b2c3", run.js("jDeviceInfo", "getAndroidId"));
        // The bridge answers the size as a Double, so the expected value is converted to match in
        // assertEquals.
        assertEquals((double) (2048L << 20), run.js("jJsvSystemInfoBridge", "getSystemTotalMemorySize"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), run.js("jJsvSystemInfoBridge", "getSystemProperty", "ro.build.version.sdk"));
    }
}
