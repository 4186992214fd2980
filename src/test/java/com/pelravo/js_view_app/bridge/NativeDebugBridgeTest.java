/*
 * Starts and then stops logcat capture through NativeDebugBridge when, as the test name says, no
 * USB drive is present, and checks the log lines written instead of a capture.
 */
package com.pelravo.js_view_app.bridge;

import static org.junit.Assert.assertTrue;

import com.pelravo.js_view_app.MiniAppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** NativeDebugBridge, which every mini app of a JSViewParent gets. */
@RunWith(RobolectricTestRunner.class)
public class NativeDebugBridgeTest {

    @Test
    public void withoutAUsbDriveCapturesNoLogcat() throws Exception {
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());

        run.js("NativeDebugBridge", "startLogcatCapture");
        run.js("NativeDebugBridge", "stopLogcatCapture");

        // The start call logs the bridge's no-drive message, and the stop call then finds no
        // capture running.
        assertTrue(ShadowLog.getLogsForTag("NativeDebugBridge").stream().anyMatch(l -> l.msg.contains("U盘未找到")));
        assertTrue(ShadowLog.getLogsForTag("LogcatCapture").stream().anyMatch(l -> l.msg.equals("Logcat capture is not running.")));
    }
}
