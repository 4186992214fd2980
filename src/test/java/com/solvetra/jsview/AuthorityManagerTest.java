/*
 * Checks how attached JsView cores take their authority status from a remote authority answer and
 * from the intranet switch. attachedCore registers and requests core 1300, attaches a JsView to
 * the activity and returns the last core in JsViewCore.views(). resetSwitch clears
 * AuthorityManager.forceAuthorized after each test, so a switch left on doesn't reach later tests.
 */
package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solvetra.jsview.core.JsViewCore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorityManagerTest {

    @After
    public void resetSwitch() {
        AuthorityManager.forceAuthorized = false;
    }

    private JsViewCore attachedCore(Activity activity) {
        JsView.specificJsViewCoreInfo("1300", null, null, null, null, null);
        JsView.requestSdk(activity, "1300", 0, null);
        // Idles the looper after the request so the core is ready before the view is created.
        ShadowLooper.idleMainLooper();
        activity.setContentView(new JsView(activity, "1300", null));
        ShadowLooper.idleMainLooper();
        List<JsViewCore> cores = JsViewCore.views();
        return cores.get(cores.size() - 1);
    }

    @Test
    public void anAnswerThatIsNoGrantLeavesTheViewsUnauthorized() throws Exception {
        // A status that is not a grant, with data present: the answer is received but authorizes
        // nothing.
        LocalServer.handle("/authority/", exchange -> LocalServer.replyJson(exchange, 200, "{\"status\":\"pending\",\"data\":[\"x\"]}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsViewCore core = attachedCore(activity);

        AuthorityManager.loadRemoteAuthorityFor(PluginManager.instance.getAuthority(),
                LocalServer.baseUrl() + "/authority/", 0, null);
        ShadowLooper.idleMainLooper();

        // Exactly one request shows the answer was fetched once and not retried.
        assertEquals(1, LocalServer.received("/authority/").size());
        assertEquals("failed", core.getAuthorityStatus());
    }

    @Test
    public void theIntranetSwitchAuthorizesTheViews() {
        JsView.enableIntraNetMode();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("success", attachedCore(activity).getAuthorityStatus());
    }
}
