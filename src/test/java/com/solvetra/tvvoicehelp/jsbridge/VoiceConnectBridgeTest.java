/*
 * Loads the demo mini app in a SubPageActivity1 under Robolectric and waits for a JsViewCore that
 * reports the app's URL as loaded. It then calls the core's jVoiceConnectBridge interface as the
 * mini app's JS would. Robolectric's bind-service table answers the binds: the JsView loader
 * service gets no binder, and the voice component gets the VoiceServiceStandIn object, whose
 * registrations and spoken texts the test reads back. The checks depend on their order, and
 * destroy comes last because it ends the process.
 */
package com.solvetra.tvvoicehelp.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.seldanix.process_utils.NetConnectionHelper;

import com.pelravo.chmarket.SubPageActivity1;
import com.pelravo.js_view_app.JSViewApp;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;
import com.solvetra.tvvoicehelp.VoiceConnectClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.EndingProcess;
import stubserver.MiniAppPackageHandler;
import voice.VoiceServiceStandIn;

/** A mini app in a sub page talks to the TV voice service through jVoiceConnectBridge. */
@RunWith(RobolectricTestRunner.class)
public class VoiceConnectBridgeTest {

    @Test
    public void miniAppRegistersGetsItsEventsSpeaksAndThePageUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test classes share one process: the page's network helper starts afresh, and the
        // mini app asks for a core of its own, on the host's route to a core on the class path.
        Field helper = NetConnectionHelper.class.getDeclaredField("sInstance");
        // sInstance is static, hence the null receiver in set(null, null); setAccessible lets
        // reflection write the field whatever its access modifier.
        helper.setAccessible(true);
        helper.set(null, null);
        JsView.specificJsViewCoreInfo("1021240", null, null, null, null, null);
        // With the core on the class path the loader service has nothing to do: it binds to no binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("qcode.service.enable_jsview")
                .setPackage(app.getPackageName()), new ComponentName(app, LoaderService.class), null);
        VoiceServiceStandIn voice = new VoiceServiceStandIn();
        // Any bindService to this component connects with voice as the binder, so the client's
        // calls on the voice service land in the object the test reads.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.solvetra.tvvoicehelp", "com.solvetra.tvvoicehelp.services.VoiceConnectService"), voice);

        String url = MiniAppPackageHandler.appUrl("demo");
        ActivityController<SubPageActivity1> page =
                Robolectric.buildActivity(SubPageActivity1.class, new Intent().putExtra("URL", url).putExtra("COREVERSIONRANGE", "1021240")).setup();
        JsViewCore core = null;
        // Polls for up to 30 seconds of wall time. Each round runs 100 ms of the main looper's
        // queued work and sleeps 50 ms so other threads can progress. It then looks for a core
        // whose loaded URL is the app URL, and stops at the first match or at the deadline,
        // leaving core null.
        for (long end = System.currentTimeMillis() + 30000; core == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            core = JsViewCore.views().stream().filter(v -> url.equals(v.getLoadedUrl())).findFirst().orElse(null);
        }
        assertNotNull("mini app not loaded", core);
        // Plugins reach the client as the app's external object.
        assertSame(VoiceConnectClient.Companion.getINSTANCE(), JSViewApp.getInstance().getExternalObject("VoiceConnectClient"));

        // The mini app's JS: a registration made before the binding is sent once it is connected.
        assertEquals(-1, core.callJavascriptInterface("jVoiceConnectBridge", "registerEvent", 1, "{}", "search"));
        // connect only starts the bind; the idle below runs the connection callbacks posted to the
        // main looper, so the checks that follow see their effect.
        core.callJavascriptInterface("jVoiceConnectBridge", "connect");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, core.callJavascriptInterface("jVoiceConnectBridge", "isConnected"));
        assertEquals(1, voice.registrations.size());
        String[] registration = voice.registrations.get(0);
        assertEquals("search", registration[2]);

        // Only events addressed to the mini app's own key reach its JS.
        voice.sendEvent(1, "{\"text\":\"other\"}", registration[3], "another app");
        // Both events carry the same value at index 3 and differ only in their last argument; only
        // the one with the registration's own value is delivered.
        voice.sendEvent(1, "{\"text\":\"hi\"}", registration[3], registration[4]);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = core.getEmittedEvents();
        assertTrue(events.toString(), events.contains("VoiceConnectEvent {\"event\":\"onConnected\"}"));
        // eventData is carried as a JSON string, so its quotes appear escaped inside the emitted
        // event.
        assertTrue(events.toString(), events.contains("VoiceConnectEvent {\"event\":1,\"eventData\":\"{\\\"text\\\":\\\"hi\\\"}\"}"));
        assertFalse(events.toString(), events.toString().contains("other"));

        core.callJavascriptInterface("jVoiceConnectBridge", "playTts", "hello");
        // No looper idle comes between the call and this check, so the text reaches voice during
        // the playTts call itself.
        assertEquals(List.of("hello"), voice.spoken);

        // A page out of sight keeps the binding but gets no voice events; its end unbinds (and, a
        // sub page having a process of its own, ends that process).
        page.pause().stop();
        assertTrue(voice.registrations.isEmpty());
        assertTrue(VoiceConnectClient.Companion.getINSTANCE().isConnected());
        // Ended comes from EndingProcess when the page kills its own pid. Since nothing after that
        // kill runs, the next check shows that the unbind happened before it.
        assertThrows(EndingProcess.Ended.class, page::destroy);
        assertFalse(VoiceConnectClient.Companion.getINSTANCE().isConnected());
    }
}
