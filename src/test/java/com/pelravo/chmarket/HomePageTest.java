package com.pelravo.chmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.extension.parser.AppIdParser;
import com.pelravo.js_view_app.services.DataService;
import com.pelravo.js_view_app.services.JSLocalizationService;
import com.pelravo.js_view_app.view.JSViewParent;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.AppIdDiscoveryHandler;
import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;
import stubserver.MiniAppPackageHandler;

/** The store's home page in SubPageActivity1, the page the launcher loads once the licence lets it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void bind(Application app, Intent intent, Class<? extends Service> service) {
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    private static JSViewParent pageOf(View view) {
        if (view instanceof JSViewParent) {
            return (JSViewParent) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                JSViewParent found = pageOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homePageLoadsFromTheLocalServersWithTheBridgesOnTheTopJsView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        JsView.setExternalClassLoader(app.getClassLoader());
        String home = app.getString(R.string.jsv_home_url);
        AppIdDiscoveryHandler.install();
        AppIdDiscoveryHandler.register(Uri.parse(home).getAuthority(), MiniAppPackageHandler.appUrl("appstore"));
        AppIdParser.setAppIdUri(LocalServer.baseUrl() + AppIdDiscoveryHandler.PATH + "?category=lightapp&subtype=latestInfo");
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        bind(app, new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()), LoaderService.class);
        bind(app, new Intent(app, DataService.class), DataService.class);
        bind(app, new Intent(app, JSLocalizationService.class), JSLocalizationService.class);

        SubPageActivity1 activity = Robolectric.buildActivity(SubPageActivity1.class, new Intent().putExtra("URL", home)).setup().get();
        JSViewParent page = pageOf(activity.getWindow().getDecorView());
        runUntil(() -> page.getTopJSView() != null && page.getTopJSView().getJsView() != null
                && ((JsViewCore) page.getTopJSView().getJsView().getChildAt(0)).getLoadedUrl() != null);

        ViewGroup startup = activity.findViewById(com.pelravo.js_view_app.R.id.startupContain);
        assertEquals(1, startup.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("DefaultCoreLoadProgress").stream().anyMatch(l -> l.msg.startsWith("core download percent:")));
        assertFalse(LocalServer.received("/jsview-core/files/core.zip").isEmpty());
        assertEquals(1, LocalServer.received(AppIdDiscoveryHandler.PATH).size());
        JsViewCore core = (JsViewCore) page.getTopJSView().getJsView().getChildAt(0);
        assertEquals(MiniAppPackageHandler.appUrl("appstore"), core.getLoadedUrl());
        List<String> bridges = core.getJavascriptInterfaceNames();
        for (String bridge : new String[] {"jContentShellJBridge", "jDownloadManager", "jJsvRuntimeBridge", "JSViewWebBridge", "jJsvSystemInfoBridge"}) {
            assertTrue(bridge + " in " + bridges, bridges.contains(bridge));
        }

        // The page's JS reports it loaded: the start screen goes.
        core.callJavascriptInterface("jJsvRuntimeBridge", "notifyPageLoaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, startup.getChildCount());
    }
}
