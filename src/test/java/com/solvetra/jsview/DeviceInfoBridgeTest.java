package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBridgeTest {

    @Test
    public void androidIdComesFromTheSecureSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd4567ef89");

        assertEquals("0123abcd4567ef89", new DeviceInfoBridge(context).getAndroidId());
    }
}
