/*
 * Drives SystemConfig's two network calls against the local stub server and checks what they leave
 * behind. getAppParameter and getTID return before their requests finish. So each test installs
 * the handlers first, starts the call, polls with awaitTrue until the expected state appears, and
 * only then asserts the details.
 */
package cn.braletor.terminalsdk.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {

    /**
     * Polls every 20 ms for up to 10 s, then asserts the condition once more. A timeout therefore
     * fails as an assertion instead of hanging, and a condition that is already true returns at
     * once.
     */
    static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appParametersSetTheServiceUrlsAndSwitches() throws Exception {
        TerminalSdkHandlers.install();

        SystemConfig.getAppParameter();

        // The app parameters point the log server at the stub server, so the expected URL is built
        // from LocalServer.port().
        String logServer = "http://userlog.uums.tvsdk.example:" + LocalServer.port();
        // The switches are set last.
        awaitTrue(() -> PUAuthenBaseUrl.isPostLog_switch() && !SharePrefUtils.getString("CIBN_productUrl_KEY", "").isEmpty());
        assertEquals(logServer, SharePrefUtils.getString("CIBN_postLogUrl_KEY", ""));
        // The report URL is the stored log server URL with /corp/v1/report appended.
        assertEquals(logServer + "/corp/v1/report", PUAuthenBaseUrl.getPostLogUrl());
        assertEquals("http://int.uboss.tvsdk.example:" + LocalServer.port(), SharePrefUtils.getString("CIBN_productUrl_KEY", ""));
        assertTrue(PUAuthenBaseUrl.isUserAuthen_switch());
    }

    @Test
    public void terminalIdRequestsAskForBothEpgTypes() throws Exception {
        TerminalSdkHandlers.install();
        // Earlier tests may already have sent EPG requests, so the record is cleared before
        // counting exactly two.
        LocalServer.clearReceived();

        SystemConfig.getTID();

        awaitTrue(() -> LocalServer.received("/tms/epg").size() == 2);
        Set<Integer> types = new HashSet<>();
        for (LocalServer.Request request : LocalServer.received("/tms/epg")) {
            types.add(JSON.parseObject(request.bodyText()).getInteger("type"));
        }
        // Comparing as a set shows both types 1 and 2 arrived, whatever order the two requests
        // finished in.
        assertEquals(Set.of(1, 2), types);
    }
}
