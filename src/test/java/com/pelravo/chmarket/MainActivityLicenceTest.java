/*
 * Checks the launcher's licence refusal. The stub's /ams/auth answer makes MainActivity log result
 * 4006, keep the home page out and show a CibnFloatDialog whose countdown kills the process. The
 * test resets AmsShowErrorWindow's static instance first, then waits for the logged answer while
 * idling the main looper. Finally it advances looper time past the countdown, which EndingProcess
 * turns into an Ended exception.
 */
package com.pelravo.chmarket;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;

import cn.braletor.terminalsdk.ams.wigdets.AmsShowErrorWindow;
import cn.braletor.terminalsdk.ams.wigdets.CibnFloatDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import host.EndingProcess;
import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLicenceTest {

    @Test
    public void refusalKeepsTheHomePageOutAndItsCountdownEndsTheProcess() throws Exception {
        // The window's state is the process's: a new process starts without one.
        Field window = AmsShowErrorWindow.class.getDeclaredField("instance");
        // The field is private static; setting it on null clears the class-wide value.
        window.setAccessible(true);
        window.set(null, null);
        TerminalSdkHandlers.install();
        // Counting earlier requests lets the later check prove that this launch sent its own
        // request.
        int asked = LocalServer.received("/ams/auth").size();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20 s of real time for the auth request on its network thread, idling the
        // looper each round so its result is delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!answered() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(LocalServer.received("/ams/auth").size() > asked);
        assertTrue(answered());
        // A missing rootView shows the home page layout was never inflated.
        assertNull(activity.findViewById(com.pelravo.js_view_app.R.id.rootView));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof CibnFloatDialog);
        assertTrue(refusal.isShowing());

        // Level 3: 60 s, then "0s" for one more second, then the process ends.
        try {
            // 62 s covers the 60 s countdown plus the extra second at "0s". If no Ended is thrown,
            // fail reports it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
            fail("the countdown did not end the process");
        } catch (EndingProcess.Ended expected) {
            // the host saw the process end
        }
        // Both the kill and the finishing activity are checked, since the process end is shown
        // only through the shadow.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    /** The launcher logs the licence result it received. */
    private static boolean answered() {
        // Matches the exact message, so any other result code leaves this false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals("auth result:4006")) {
                return true;
            }
        }
        return false;
    }
}
