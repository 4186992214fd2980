/*
 * Tests two app-module paths against local stub handlers: MyJsViewController opening a mini app in
 * a new tab, and MainService's popup stopping itself when its page never reports loaded. Before
 * each test, setUpStandIns points the core update URL at the stub and makes the JsView core load
 * from the app's class loader. It also registers the mini-app packages and binds the app's own
 * services so their bindService calls succeed. The popup test drives the main looper by hand:
 * runUntil idles until a core has loaded a URL, then idleFor moves the clock past the load
 * timeout.
 */
package com.pelravo.chmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.services.DataService;
import com.pelravo.js_view_app.services.JSLocalizationService;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.service.MainService;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.CoreUpdateHandler;
import stubserver.MiniAppPackageHandler;

/**
 * The app module on the stand-ins: a new tab, the popup service's observer. The class runs in a
 * sandbox of its own (the app package instrumented), as the app runs in a process of its own: the
 * JsView SDK, the core manager and the network helper keep their first context and one core class
 * loader per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelravo.chmarket")
public class AppModuleTest {

    /**
     * Idles the main looper and sleeps 25 ms, up to 300 rounds (about 7.5 s of real time), so
     * network threads can post their results. It then asserts the condition once more.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Creates the service, takes its binder from onBind and registers it for that exact intent. A
     * later bindService with an equal intent then receives this binder.
     */
    private static void bind(Application app, Intent intent, Class<? extends Service> service) {
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    /**
     * Depth-first search of a view tree for the first JSViewParent; returns null when the tree has
     * none.
     */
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

    /** The stand-ins and the app's own services, as the start command sets them up. */
    @Before
    public void setUpStandIns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves nativeLibraryDir unset; a path under dataDir gives code that reads it
        // a value.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        // The core's classes are resolved from the app's own class loader, since no dex is loaded
        // on the JVM.
        JsView.setExternalClassLoader(app.getClassLoader());
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        // The loader service is bound by action plus the app's package, so the registered intent
        // must carry both to match.
        bind(app, new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()), LoaderService.class);
        bind(app, new Intent(app, DataService.class), DataService.class);
        bind(app, new Intent(app, JSLocalizationService.class), JSLocalizationService.class);
    }

    /** The loaded page's stand-in core: its JsView is the top item's. */
    private static JsViewCore topCore(JSViewParent page) {
        // Returns null while the top item or its JsView does not exist yet, or while the core has
        // no loaded URL, so runUntil keeps idling until loading has begun.
        if (page.getTopJSView() == null || page.getTopJSView().getJsView() == null) {
            return null;
        }
        // The core is taken as the JsView's first child.
        JsViewCore core = (JsViewCore) page.getTopJSView().getJsView().getChildAt(0);
        return core.getLoadedUrl() == null ? null : core;
    }

    @Test
    public void newTabOpensSubPageActivity1WithTheParamsOnlyOnceItsClassIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyJsViewController controller = new MyJsViewController(new JSViewParent(activity));
        MiniAppParams params = new MiniAppParams();
        params.setBaseUrl("jsvappid://demo");
        params.setUrl(MiniAppPackageHandler.appUrl("demo"));
        // With no tab class set, the call returns false and starts no activity.
        assertFalse(controller.openMiniAppInNewTab(params));
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.setNewTabClass(SubPageActivity1.class);
        assertTrue(controller.openMiniAppInNewTab(params));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubPageActivity1.class.getName(), tab.getComponent().getClassName());
        // The new tab is started with FLAG_ACTIVITY_NEW_TASK, and the params travel as the URL and
        // BASEURL extras.
        assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(MiniAppPackageHandler.appUrl("demo"), tab.getStringExtra("URL"));
        assertEquals("jsvappid://demo", tab.getStringExtra("BASEURL"));
    }

    @Test
    public void popupServiceStopsWhenItsMiniAppFailsToLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The popup adds an overlay window, so both the overlay permission and canDrawOverlays are
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(app, MainService.class).putExtra("URL", MiniAppPackageHandler.appUrl("demo"));
        MainService service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The popup is the first view the service added to its window manager; the JSViewParent is
        // found inside that window's tree.
        JSViewParent popup = pageOf(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0));
        runUntil(() -> topCore(popup) != null);
        // A loaded URL alone does not stop the service; only the later timeout does.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The system shows the overlay window (Robolectric reports only activities' windows shown).
        ReflectionHelpers.callInstanceMethod(popup.getRootView().getParent(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
        // The page never reports itself loaded: its load times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After 40 s of looper time with no loaded report, the service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
