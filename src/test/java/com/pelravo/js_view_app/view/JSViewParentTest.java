/*
 * JSViewParent keeps a stack of mini apps, one child each. A second mini app is opened through the
 * JS bridge and brought to a loaded state, then a BACK press is sent. The core reports that the
 * mini app's JS left it unhandled, and on that report the parent removes the top mini app. The
 * page below it stays, and the activity does not finish.
 */
package com.pelravo.js_view_app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelravo.js_view_app.MiniAppRun;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.shared_defined.AckEventDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** The mini-app stack of a page: BACK closes the top mini app. */
@RunWith(RobolectricTestRunner.class)
public class JSViewParentTest {

    @Test
    public void backThatTheMiniAppLeavesUnhandledClosesTheTopMiniApp() throws Exception {
        String second = LocalServer.baseUrl() + "/miniapp/second/index.js";
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        JsViewCore first = MiniAppRun.core();
        // The first app's JS asks the bridge to open the second URL with an empty JSON options
        // object.
        run.js("jJsvRuntimeBridge", "openMiniApp", second, "{}");
        // A new core is only usable once it has registered the jJsvRuntimeBridge interface, so the
        // wait checks both conditions.
        run.await(() -> MiniAppRun.core() != first && MiniAppRun.core().getJavascriptInterface("jJsvRuntimeBridge") != null);
        // notifyPageLoaded comes from the new top mini app; the test then waits for its state to
        // read 2.
        run.js("jJsvRuntimeBridge", "notifyPageLoaded");
        run.await(() -> run.top().getMiniApp().getState() == 2);
        assertEquals(2, run.parent().getChildCount());

        // The key goes to the mini app; the page keeps it (the activity doesn't track it to leave).
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.activity.get().dispatchKeyEvent(down);
        run.activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, down.getFlags() & KeyEvent.FLAG_START_TRACKING);
        // The core reports that the mini app's JS left it unhandled.
        Bundle exit = new Bundle();
        exit.putString("reason", "backKey");
        exit.putString("comment", "keyDown");
        // This exception ack, of type unhandled exit action with reason backKey, is the signal the
        // parent acts on; the key events alone close nothing.
        MiniAppRun.core().fireAckEvent(AckEventDefine.CATEGORY_EXCEPTION, AckEventDefine.TYPE_EXCEPTION_UNHANDLED_EXIT_ACTION, "backKey", exit);
        // The top child is removed asynchronously, hence the wait for the count to drop from 2 to
        // 1.
        run.await(() -> run.parent().getChildCount() == 1);

        // The first mini app is on top again, and the activity keeps running.
        assertEquals(MiniAppRun.appUrl(), run.top().getMiniApp().getParams().getUrl());
        assertFalse(run.activity.get().isFinishing());
    }
}
