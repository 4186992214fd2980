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

import com.pelravo.chmarket.R;
import com.pelravo.js_view_app.bean.MiniAppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.LocalServer;

/** The popup service: a mini app from the start intent in the overlay, its stop and focus paths. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private static final String URL = LocalServer.baseUrl() + "/miniapp/demo/index.js";

    private static ServiceController<MainService> create(boolean overlayAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        if (overlayAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        Intent intent = new Intent(app, MainService.class).putExtra("URL", URL);
        return Robolectric.buildService(MainService.class, intent).create();
    }

    private static MainService start(boolean overlayAllowed) {
        return create(overlayAllowed).startCommand(0, 1).get();
    }

    private static List<View> windows(MainService service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void loadsTheIntentsMiniAppInMiniSizeInTheOverlay() {
        MainService service = start(true);

        assertTrue(windows(service).contains(service.mJSViewParent.getRootView()));
        MiniAppParams params = service.mJSViewParent.getTopJSView().getMiniApp().getParams();
        assertEquals(URL, params.getUrl());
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

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("qcode.app.action.kill_popservice"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionOnlyLogs() {
        MainService service = start(false);

        assertNull(service.mJSViewParent);
        assertTrue(windows(service).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MainService").stream()
                .anyMatch(item -> item.msg.equals("SYSTEM_ALERT_WINDOW permission not allowed.")));
    }

    @Test
    public void takesKeyFocusThroughAOnePixelWindowAndDropsIt() {
        MainService service = create(true).get();
        MiniAppBridge bridge = new MiniAppBridge(service);

        bridge.requestWindowFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View focusable = windows(service).stream().filter(v -> v instanceof FocusableView).findFirst().orElse(null);
        assertTrue(focusable != null && focusable.isFocused());
        assertEquals(1, ((WindowManager.LayoutParams) focusable.getLayoutParams()).width);
        // Keys the 1x1 window gets go to the view focused in the overlay.
        View target = service.mJSViewParent.getRootView().findViewById(R.id.JsViewPluginManager);
        target.setFocusableInTouchMode(true);
        target.requestFocus();
        List<KeyEvent> keys = new ArrayList<>();
        target.setOnKeyListener((v, code, event) -> keys.add(event));
        focusable.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, keys.size());

        bridge.discardWindowFocus();
        assertFalse(windows(service).contains(focusable));
    }
}
