package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.pelravo.js_view_app.MiniAppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** jDeviceInfo, which every JsView gets, as a mini app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBridgeTest {

    @Test
    public void answersTheAndroidId() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());

        assertEquals("d4e5f6", run.js("jDeviceInfo", "getAndroidId"));
    }
}
