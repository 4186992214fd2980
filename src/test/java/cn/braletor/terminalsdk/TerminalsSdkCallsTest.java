package cn.braletor.terminalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.Util;
import cn.braletor.terminalsdk.base.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

import host.EndingProcess;

@RunWith(RobolectricTestRunner.class)
public class TerminalsSdkCallsTest {

    private static JSONObject awaitReport(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (LocalServer.received(path).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return JSON.parseObject(LocalServer.received(path).get(0).bodyText()).getJSONObject("report");
    }

    @Test
    public void installedAppsAndPermissionsAreReported() throws Exception {
        TerminalSdkHandlers.install();
        LocalServer.clearReceived();
        Application app = RuntimeEnvironment.getApplication();

        Util.reportInstalledAppInfo(app);
        Util.reportAppPermission(app);

        assertTrue(awaitReport("/log/appinstall").getJSONArray("applist").toJSONString().contains(app.getPackageName()));
        assertTrue(awaitReport("/log/permission").getJSONArray("appPermission").contains("android.permission.INTERNET"));
    }

    @Test
    public void deviceIdIsTheHardwareIdUnlessATerminalIdIsKept() {
        // Before init the SDK takes the top activity for its context.
        Robolectric.buildActivity(Activity.class).setup();
        TerminalsSdk sdk = TerminalsSdk.getInstance();

        String hid = sdk.getCIBN_DevicesID_HID();

        assertTrue(hid.matches("[0-9a-f]{40}"));
        assertEquals(hid, sdk.getCIBN_DevicesID());
        String termId = CibnBase.getCibnTermId();
        assertEquals(termId.isEmpty() ? hid : termId, sdk.getCIBN_DevicesID_old());
    }

    @Test
    public void restartStartsTheLauncherAndEndsTheProcess() {
        Application app = RuntimeEnvironment.getApplication();

        assertThrows(EndingProcess.Ended.class, () -> Utils.restartApplication(app));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adCallsAnswerNothingWithoutAnAdJarAndTheLogOpens() {
        CIBNAd.init(RuntimeEnvironment.getApplication(), "app-key", false);
        assertNull(CIBNAd.getCache());

        TerminalsSdk.getInstance().openCibnLog();
        Lg.d("TerminalsSdkCallsTest", "log open");
        assertTrue(ShadowLog.getLogsForTag("TerminalsSdkCallsTest").stream().anyMatch(l -> l.msg.equals("log open")));
    }
}
