/*
 * Builds one test run of a mini app. setUpCore resets the core's process-wide singletons, starts
 * the local server, points core updates at it and binds the loader service. start then launches
 * SubPageActivity1 and runs the main looper until the new core view has its runtime bridge.
 * setUpCore must run before the activity is built, because the activity's bind and core download
 * go to what it set up. Tests then call the newest core view's interfaces through js and promise,
 * and await does all the waiting on the main looper.
 */
package com.pelravo.js_view_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.pelravo.chmarket.SubPageActivity1;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;
import stubserver.MiniAppPackageHandler;

/**
 * A mini app from the local server in a sub page, the way the start command's "subpage" entry
 * runs it: the core comes from the local core-update server and loads as the stand-in core, whose
 * registered interfaces a test calls as the mini app's JS.
 */
public final class MiniAppRun {
    public final ActivityController<SubPageActivity1> activity;

    private MiniAppRun(ActivityController<SubPageActivity1> activity) {
        this.activity = activity;
    }

    public static String appUrl() {
        return MiniAppPackageHandler.appUrl("demo");
    }

    /**
     * Starts the sub page with url (and the intent extras given as name, value pairs) and waits
     * until the mini app's JsView holds the bridges.
     */
    public static MiniAppRun start(String url, String... extras) throws Exception {
        int views = setUpCore();
        Intent intent = new Intent().putExtra("URL", url);
        // Extras are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MiniAppRun run = new MiniAppRun(Robolectric.buildActivity(SubPageActivity1.class, intent).setup());
        // The window manager tells the shown activity's window that it is visible; Robolectric doesn't.
        Object root = View.class.getMethod("getViewRootImpl").invoke(run.activity.get().getWindow().getDecorView());
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        // The view count taken before the start tells the new core view apart from those already
        // listed, and the bridge check waits until that view has registered its interfaces.
        run.await(() -> JsViewCore.views().size() > views && core().getJavascriptInterface("jJsvRuntimeBridge") != null);
        return run;
    }

    /**
     * The core's stand-ins as the start command sets them up, in a new process of the app: the
     * local core-update server and the loader service. Answers how many core views there are.
     */
    public static int setUpCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        LocalServer.start();
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        // The URL that install returns becomes the coreUpdateUrl config, so the core update is
        // fetched from the local server.
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        JsView.setExternalClassLoader(app.getClassLoader());
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        Intent bind = new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName());
        // The service is created directly and its onBind result is handed to Robolectric, so
        // binding with this action and package connects to that binder.
        IBinder binder = Robolectric.buildService(LoaderService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, LoaderService.class), binder);
        return JsViewCore.views().size();
    }

    /**
     * The core's process-wide singletons keep the first context and core state they saw: each
     * run starts them anew, as a new process of the app would.
     */
    private static void newProcess() throws Exception {
        // PluginManager's no-argument constructor is not accessible, hence setAccessible; the
        // fresh instance replaces the static one.
        Constructor<com.solvetra.jsview.PluginManager> storage = com.solvetra.jsview.PluginManager.class.getDeclaredConstructor();
        storage.setAccessible(true);
        com.solvetra.jsview.PluginManager.instance = storage.newInstance();
        // Clearing the static sInstance drops the manager kept from an earlier run.
        Field manager = JSViewCoreManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The newest stand-in core view: the top mini app's. */
    public static JsViewCore core() {
        List<JsViewCore> views = JsViewCore.views();
        // Throws IndexOutOfBoundsException when no core view exists yet.
        return views.get(views.size() - 1);
    }

    public JSViewParent parent() {
        return activity.get().mMainPageProxy.getJSViewParent();
    }

    public JSViewItem top() {
        return parent().getTopJSView();
    }

    /** Runs the main looper (and waits for worker threads) until done holds, at most 20 s. */
    public void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, and done is checked before each round, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs every task queued on the main looper; the sleep then gives worker threads
            // time to post their results for the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Calls a JS interface of the top mini app as its JS would. */
    public Object js(String bridge, String method, Object... args) throws Exception {
        return core().callJavascriptInterface(bridge, method, args);
    }

    /** Calls a promise method and waits for it. */
    public JsViewCore.PromiseResult promise(String bridge, String method, Object... args) throws Exception {
        // The cast assumes the method answers with a PromiseResult; any other return throws
        // ClassCastException.
        JsViewCore.PromiseResult result = (JsViewCore.PromiseResult) js(bridge, method, args);
        await(result::isSettled);
        return result;
    }
}
