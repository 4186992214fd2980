package cn.braletor.terminalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.utils.DeviceUtils;
import cn.braletor.terminalsdk.base.utils.HmacSha256AddSign;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class TerminalsSdkTest {

    @Test
    public void initRegistersTheDeviceWithTheServerAndKeepsItsIds() throws Exception {
        TerminalSdkHandlers.install();
        Application app = RuntimeEnvironment.getApplication();
        int before = LocalServer.received("/tms/register").size();

        TerminalsSdk.getInstance().init(app, "chan42");

        long end = System.currentTimeMillis() + 10000;
        while ((LocalServer.received("/tms/register").size() == before
                || SharePrefUtils.getString("cibnappid_key", "").isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<LocalServer.Request> registrations = LocalServer.received("/tms/register");
        assertEquals(before + 1, registrations.size());
        JSONObject device = JSON.parseObject(registrations.get(before).bodyText()).getJSONObject("data");
        assertEquals("chan42", device.getString("appChannel"));
        assertEquals(app.getPackageName(), device.getString("appPackageName"));
        assertEquals(TerminalsSdk.getInstance().getCIBN_DevicesID(), device.getString("termHid"));
        assertTrue(CibnBase.cibnTermId.startsWith("T"));
        assertEquals(CibnBase.cibnTermId, SharePrefUtils.getString("cibntermid_key", ""));
        assertEquals(CibnBase.cibnAppId, SharePrefUtils.getString("cibnappid_key", ""));
    }

    @Test
    public void deviceIdIsTheSha1OfTheStoredIdAndStaysTheSame() {
        Application app = RuntimeEnvironment.getApplication();
        cn.braletor.terminalsdk.base.config.SystemConfig.initContxt(app);

        String id = new DeviceUtils().getDeviceId(app);
        String stored = SharePrefUtils.getString("terminal_device_id", "");

        assertTrue(id.matches("[0-9a-f]{40}"));
        assertEquals(HmacSha256AddSign.getSHA1(stored), id);
        assertEquals(id, new DeviceUtils().getDeviceId(app));
    }
}
