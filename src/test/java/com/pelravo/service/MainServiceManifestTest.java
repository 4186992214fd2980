package com.pelravo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The popup service's manifest entry: other apps start it, it runs in the foreground on API 34+
 * and in its own process, which its onDestroy kills.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceManifestTest {

    @Test
    public void runsExportedInItsOwnProcessAsASpecialUseForegroundService() throws Exception {
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName("com.pelravo.chmarket", "com.pelravo.service.MainService"), 0);
        assertEquals("com.pelravo.chmarket:QuickShow", info.processName);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, info.getForegroundServiceType());
        assertTrue(info.exported);
    }
}
