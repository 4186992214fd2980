/*
 * MainService shows the mini app from the start intent's "URL" extra in an overlay window. create
 * sets overlay permission before onCreate, start also runs onStartCommand, and windows lists the
 * views added to the WindowManager through Robolectric's shadow. The tests cover the service's
 * paths: the load in mini size; the stop on a kill broadcast; the log-only paths when the
 * permission or the overlay setting is missing; a one-pixel focus window that passes keys to the
 * mini app; and the placement of a resized mini app. startWithCore waits until the loaded mini
 * app's core has registered its bridge.
 */
package com.pelravo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.MiniAppRun;
import com.solvetra.jsview.core.JsViewCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

import stubserver.LocalServer;

/** The popup service: a mini app from the start intent in the overlay, its stop and focus paths. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * The demo package on the local server; every test starts the service with this URL in the
     * intent.
     */
    private static final String URL = LocalServer.baseUrl() + "/miniapp/demo/index.js";

    /**
     * With overlayAllowed true, both the SYSTEM_ALERT_WINDOW grant and Settings.canDrawOverlays
     * are set; with false, neither is touched, and any earlier grant stays.
     */
    private static ServiceController<MainService> create(boolean overlayAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        if (overlayAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
            ShadowSettings.setCanDrawOverlays(true);
        }
        Intent intent = new Intent(app, MainService.class).putExtra("URL", URL);
        return Robolectric.buildService(MainService.class, intent).create();
    }

    private static MainService start(boolean overlayAllowed) {
        // Runs onStartCommand with flags 0 and start id 1 after onCreate.
        return create(overlayAllowed).startCommand(0, 1).get();
    }

    private static List<View> windows(MainService service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // getViews lists every view added through this WindowManager, overlay and focus windows
        // alike.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void loadsTheIntentsMiniAppInMiniSizeInTheOverlay() {
        MainService service = start(true);

        // The parent's root view is one of the added windows, so the mini app is shown in the
        // overlay.
        assertTrue(windows(service).contains(service.mJSViewParent.getRootView()));
        MiniAppParams params = service.mJSViewParent.getTopJSView().getMiniApp().getParams();
        assertEquals(URL, params.getUrl());
        // A mini app started this way runs in "mini" size mode and is kept out of history.
        assertEquals("mini", params.getSizeMode());
        assertFalse(params.isAddToHistory());
        assertEquals(1, service.mAccountBridges.size());
    }

    @Test
    public void stopsOnTheKillBroadcast() {
        // No mini app is started, so nothing else stops the service.
        MainService service = create(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The kill action goes out as an ordinary broadcast from the application, and the looper
        // must run before the receiver acts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("qcode.app.action.kill_popservice"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionOnlyLogs() {
        MainService service = start(false);

        // Without the grant no parent is built and no window added; the refusal appears only as
        // the log message below.
        assertNull(service.mJSViewParent);
        assertTrue(windows(service).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MainService").stream()
                .anyMatch(item -> item.msg.equals("SYSTEM_ALERT_WINDOW permission not allowed.")));
    }

    @Test
    public void withTheOverlaySettingOffOnlyLogs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(false);
        // The grant comes from this test, and start(false) keeps it, so only the off overlay
        // setting blocks the window.
        MainService service = start(false);

        assertNull(service.mJSViewParent);
        assertTrue(windows(service).isEmpty());
    }

    /** The popup with its mini app loaded into the stand-in core. */
    private static MainService startWithCore() throws Exception {
        // setUpCore returns the number of core views before start; the wait below ends once that
        // number has grown and the new core has registered jJsvRuntimeBridge, for at most 400 × 25
        // ms, about 10 s.
        int views = MiniAppRun.setUpCore();
        MainService service = start(true);
        // The system shows the overlay window (Robolectric reports only activities' windows shown).
        ReflectionHelpers.callInstanceMethod(service.mJSViewParent.getRootView().getParent(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
        for (int i = 0; i < 400 && (JsViewCore.views().size() == views || MiniAppRun.core().getJavascriptInterface("jJsvRuntimeBridge") == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return service;
    }

    @Test
    public void keysThroughTheOnePixelWindowReachTheMiniAppAfterItGainsFocus() throws Exception {
        MainService service = startWithCore();
        JsViewCore core = MiniAppRun.core();

        // popupGainFocus adds a separate FocusableView window that takes focus.
        core.callJavascriptInterface("jJsvRuntimeBridge", "popupGainFocus");
        shadowOf(Looper.getMainLooper()).idle();
        View focusable = windows(service).stream().filter(v -> v instanceof FocusableView).findFirst().orElse(null);
        assertTrue(focusable != null && focusable.isFocused());
        // That window is 1 pixel wide, so it receives keys without covering the screen.
        assertEquals(1, ((WindowManager.LayoutParams) focusable.getLayoutParams()).width);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        focusable.dispatchKeyEvent(key);
        // A key sent to the focus window reaches the core unchanged, as its only received key.
        assertEquals(List.of(key), core.getReceivedKeys());

        core.callJavascriptInterface("jJsvRuntimeBridge", "popupDiscardFocus");
        shadowOf(Looper.getMainLooper()).idle();
        // popupDiscardFocus removes the focus window from the WindowManager again.
        assertFalse(windows(service).contains(focusable));
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void resizedMiniAppIsPlacedAtTheComputedLeftTop() throws Exception {
        MainService service = startWithCore();
        JsViewCore core = MiniAppRun.core();
        View jsView = service.mJSViewParent.getTopJSView().getJsView();

        core.callJavascriptInterface("jJsvRuntimeBridge", "popupResizePosition", "right bottom", 0.5, 0.5, 1.0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 540-pixel square aligned "right bottom": left = 1920 − 540 = 1380 and top = 1080 − 540
        // = 540.
        assertEquals(List.of(1380, 540, 540), List.of(jsView.getLeft(), jsView.getTop(), jsView.getWidth()));

        core.callJavascriptInterface("jJsvRuntimeBridge", "popupResizePosition", "center", 0.5, 0.5, 1.0);
        shadowOf(Looper.getMainLooper()).idle();
        // The same square centred: left = (1920 − 540) / 2 = 690 and top = (1080 − 540) / 2 = 270.
        assertEquals(List.of(690, 270), List.of(jsView.getLeft(), jsView.getTop()));
    }
}
