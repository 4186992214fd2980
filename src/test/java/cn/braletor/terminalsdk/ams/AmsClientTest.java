package cn.braletor.terminalsdk.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.braletor.terminalsdk.ams.wigdets.AmsShowErrorWindow;
import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;
import cn.braletor.terminalsdk.bean.AmsAuthResultBean;
import cn.braletor.terminalsdk.tms.DeviceAuthMethod;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callback.AmsAuthCallback;
import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class AmsClientTest {

    private final List<Integer> codes = new ArrayList<>();
    private AmsClient client;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The window's state is the process's: a new process starts without one.
        Field window = AmsShowErrorWindow.class.getDeclaredField("instance");
        window.setAccessible(true);
        window.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePrefUtils.saveString("cibnkey1024", "chanA");
        client = new AmsClient();
    }

    private void listen() {
        client.setAuthLisitener(new AmsAuthCallback(result -> codes.add(result.getResultCode())));
    }

    /** The code the app receives for a refusal (4006, level 2) naming these channels and versions. */
    private int refusal(String[] channels, String[] versions) {
        AmsAuthResultBean bean = new AmsAuthResultBean();
        bean.setCode(4006);
        bean.setLevel(2);
        bean.setMessage("refused");
        bean.setChannelCode(channels == null ? null : Arrays.asList(channels));
        bean.setVersion(versions == null ? null : Arrays.asList(versions));
        codes.clear();
        listen();
        client.setMsg(2001, bean);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        return codes.get(0);
    }

    @Test
    public void aRefusalAppliesToTheChannelAndVersionItNames() {
        String[] here = {"chanA"};
        String[] other = {"chanB"};
        String[] version = {Constant.getVersionName()};
        String[] otherVersion = {"0.0-other"};
        // Judged by level: level 2 ends as 4005, with the window shown.
        assertEquals(4005, refusal(here, version));
        assertTrue(AmsShowErrorWindow.getInstance().isShowDialog());
        assertEquals(4005, refusal(null, null));
        assertEquals(4005, refusal(null, version));
        assertEquals(4005, refusal(here, null));
        // Both lists must name this app: otherwise the refusal is lifted.
        assertEquals(0, refusal(here, otherVersion));
        assertEquals(0, refusal(other, version));
        assertEquals(0, refusal(null, otherVersion));
        // A channel list alone that misses this channel hands the server's code on unjudged.
        assertEquals(4006, refusal(other, null));
    }

    @Test
    public void retryCodeReportsAnErrorAndAsksTheServerAgain() throws Exception {
        TerminalSdkHandlers.install();
        int asked = LocalServer.received("/ams/auth").size();
        listen();

        client.distinguishAuthCode("{\"code\":5001}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AmsAuthCallback.ERROR_CODE), codes);

        // The first retry waits 3 s times the grown retry factor (10).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        long end = System.currentTimeMillis() + 10000;
        while (!AmsShowErrorWindow.getInstance().isShowDialog() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(asked + 1, LocalServer.received("/ams/auth").size());
        // The stand-in refuses the retried check, and the refusal window shows.
        assertTrue(AmsShowErrorWindow.getInstance().isShowDialog());
    }

    @Test
    public void anUnreadableRegistrationAnswerLetsNothingThrough() throws Exception {
        // A process that has not registered the device yet, and a registration answer no parser reads.
        Field registration = DeviceAuthMethod.class.getDeclaredField("instance");
        registration.setAccessible(true);
        registration.set(null, null);
        String appId = CibnBase.cibnAppId;
        String termId = CibnBase.cibnTermId;
        CibnBase.cibnAppId = null;
        CibnBase.cibnTermId = null;
        LocalServer.handle("/tms/register", exchange -> LocalServer.replyJson(exchange, 200, "<html>busy</html>"));
        int registrations = LocalServer.received("/tms/register").size();
        try {
            client.initAmsAuth(activity, new AmsAuthCallback(result -> codes.add(result.getResultCode())));
            long end = System.currentTimeMillis() + 10000;
            while (LocalServer.received("/tms/register").size() == registrations && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(registrations + 1, LocalServer.received("/tms/register").size());
            assertEquals(new ArrayList<Integer>(), codes);
        } finally {
            TerminalSdkHandlers.install();
            registration.set(null, null);
            CibnBase.cibnAppId = appId;
            CibnBase.cibnTermId = termId;
        }
    }
}
