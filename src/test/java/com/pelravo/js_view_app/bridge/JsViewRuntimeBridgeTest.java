package com.pelravo.js_view_app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.pelravo.chmarket.MyJsViewController;
import com.pelravo.chmarket.SubPageActivity1;
import com.pelravo.js_view_app.MiniAppRun;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.view.JSViewItem;
import com.solvetra.jsview.core.JsViewCore;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

/** jJsvRuntimeBridge as a mini app in a sub page calls it. */
@RunWith(RobolectricTestRunner.class)
public class JsViewRuntimeBridgeTest {
    private static final String SYSTEM_MD5 = "617a4e5ebebcb031206b8885c723290b";

    /** Declares the app config of the mini app at url, as its files would (each test its own url). */
    static void declare(String url, String name, String sign, String signMd5) {
        Bundle config = new Bundle();
        config.putString("AppName", name);
        config.putString("AppTitle", name + " title");
        config.putStringArrayList("Signature", new ArrayList<>(Arrays.asList(sign)));
        config.putStringArrayList("SignatureMd5", new ArrayList<>(Arrays.asList(signMd5)));
        JsViewCore.declareAppConfig(url, config);
    }

    private static void confirm(MiniAppRun run) throws InterruptedException {
        run.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
    }

    @Test
    public void answersDeviceAndAppInfo() throws Exception {
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());

        JSONObject device = new JSONObject((String) run.js("jJsvRuntimeBridge", "getDeviceInfo"));
        assertEquals(Build.MODEL, device.getString("MODEL"));
        JSONObject app = new JSONObject((String) run.js("jJsvRuntimeBridge", "getAppInfo"));
        assertEquals("com.pelravo.chmarket", app.getString("PackageName"));
    }

    @Test
    public void addsListsAndRemovesAFavouriteOfTheSameSigner() throws Exception {
        String other = LocalServer.baseUrl() + "/miniapp/fav/index.js";
        String stranger = LocalServer.baseUrl() + "/miniapp/stranger/index.js";
        String host = MiniAppRun.appUrl() + "?t=favourites";
        declare(host, "demo", "key-1", "md5-1");
        declare(other, "tv/other", "key-1", "md5-1");
        declare(stranger, "tv/stranger", "key-2", "md5-2");
        MiniAppRun run = MiniAppRun.start(host);

        JsViewCore.PromiseResult added = (JsViewCore.PromiseResult) run.js("jJsvRuntimeBridge", "addFavourite", other);
        confirm(run);
        run.await(added::isSettled);
        assertTrue(added.getValue(), added.isResolved());
        JSONArray all = new JSONArray((String) run.js("jJsvRuntimeBridge", "getFavouriteAll"));
        assertEquals(1, all.length());
        assertEquals("tv/other", all.getJSONObject(0).getString("appName"));
        assertEquals(other, all.getJSONObject(0).getString("URL"));

        // Another signer's mini app is refused.
        JsViewCore.PromiseResult refused = run.promise("jJsvRuntimeBridge", "addFavourite", stranger);
        assertFalse(refused.isResolved());
        assertEquals("get_signkey_fail", new JSONObject(refused.getValue()).getString("error"));

        JsViewCore.PromiseResult removed = (JsViewCore.PromiseResult) run.js("jJsvRuntimeBridge", "removeFavourite", "tv/other");
        confirm(run);
        run.await(removed::isSettled);
        assertTrue(removed.getValue(), removed.isResolved());
        assertEquals("[]", run.js("jJsvRuntimeBridge", "getFavouriteAll"));

        // Added silently from the page's own info, signed as the mini app at its URL is.
        JsViewCore.PromiseResult silent = run.promise("jJsvRuntimeBridge", "addFavoriteAppSilent",
                new JSONObject().put("appName", "tv/other").put("title", "Other").put("URL", other).toString());
        assertTrue(silent.getValue(), silent.isResolved());
        assertEquals("Other", new JSONObject((String) run.js("jJsvRuntimeBridge", "getFavourite", "tv/other")).getString("title"));
    }

    @Test
    public void historyOfALoadedMiniAppIsListedAndRemovedBySystemMiniApp() throws Exception {
        String home = MiniAppRun.appUrl() + "?t=history";
        declare(home, "tv/home", "key-1", SYSTEM_MD5);
        MiniAppRun run = MiniAppRun.start(home);

        run.js("jJsvRuntimeBridge", "notifyPageLoaded");
        run.await(() -> run.top().getMiniApp().getState() == 2);
        JSONArray all = new JSONArray((String) run.js("jJsvRuntimeBridge", "getHistoryAll"));
        assertEquals(1, all.length());
        assertEquals("tv/home", all.getJSONObject(0).getString("appName"));
        assertEquals("tv/home", new JSONObject((String) run.js("jJsvRuntimeBridge", "getHistory", "tv/home")).getString("appName"));

        assertTrue(run.promise("jJsvRuntimeBridge", "removeHistory", "tv/home").isResolved());
        assertEquals("[]", run.js("jJsvRuntimeBridge", "getHistoryAll"));
    }

    @Test
    public void opensAMiniAppInANewTabOnlyWhereTheControllerHasOne() throws Exception {
        String other = LocalServer.baseUrl() + "/miniapp/other/index.js";
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        // A sub page is a single tab.
        JsViewCore.PromiseResult refused = run.promise("jJsvRuntimeBridge", "openMiniAppInNewTab", other, "{}");
        assertEquals(3, new JSONObject(refused.getValue()).getInt("ret"));
        assertEquals(3, new JSONObject(run.promise("jJsvRuntimeBridge", "startUrlInNewTab", other, "{}").getValue()).getInt("ret"));

        // The launcher's controller opens the new tab in a sub page.
        MyJsViewController controller = new MyJsViewController(run.parent());
        controller.setNewTabClass(SubPageActivity1.class);
        run.top().setJsViewController(controller);
        JsViewCore.PromiseResult opened = run.promise("jJsvRuntimeBridge", "openMiniAppInNewTab", other, "{}");
        assertTrue(opened.isResolved());
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubPageActivity1.class.getName(), tab.getComponent().getClassName());
        assertEquals(other, tab.getStringExtra("URL"));
    }

    @Test
    public void warmsUpAMiniAppAndWarmLoadsItOnTop() throws Exception {
        String other = LocalServer.baseUrl() + "/miniapp/other/index.js";
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        JsViewCore host = MiniAppRun.core();

        int warmId = (Integer) run.js("jJsvRuntimeBridge", "warmUpView", 1, other);
        run.await(() -> MiniAppRun.core() != host && MiniAppRun.core().getJavascriptInterface("jJsvRuntimeBridge") != null);
        // An event for the warm mini app, sent before its page is loaded, reaches it once it is on top.
        JsViewCore warm = MiniAppRun.core();
        View item = warm;
        while (!(item instanceof JSViewItem)) {
            item = (View) item.getParent();
        }
        ((JSViewItem) item).emitEvent("warmEvt", "1");
        warm.callJavascriptInterface("jJsvRuntimeBridge", "notifyPageLoaded");
        JsViewCore.PromiseResult loaded = (JsViewCore.PromiseResult) host.callJavascriptInterface("jJsvRuntimeBridge", "warmLoadView", warmId, other, true);
        run.await(loaded::isSettled);
        assertTrue(loaded.isResolved());
        assertEquals(other, run.top().getMiniApp().getParams().getUrl());
        assertEquals(2, run.parent().getChildCount());
        run.await(() -> warm.getEmittedEvents().stream().anyMatch(e -> e.startsWith("warmEvt ")));
        assertTrue(warm.getEmittedEvents().toString(), warm.getEmittedEvents().stream().anyMatch(e -> e.startsWith("warmEvt ")));
    }
}
