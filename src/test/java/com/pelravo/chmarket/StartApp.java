/*
 * Runs the app under Robolectric as a manual launcher: it asserts nothing and only prints. run
 * reads the entry, URL and duration from system properties, starts the local server and wires
 * every stub handler and the app's own services. It then launches the chosen entry and advances
 * the main looper in steps, answering each loaded page's bridge. Whatever happens, the finally
 * block prints the windows, the started activities, the BI events and the whole log. That output
 * appears even when the app ends its process or the entry class is absent.
 */
package com.pelravo.chmarket;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.plugin.PluginConstants;
import host.EndingProcess;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.extension.parser.AppIdParser;
import com.pelravo.js_view_app.services.DataService;
import com.pelravo.js_view_app.services.JSLocalizationService;
import com.pelravo.jsviewhttpdns.AliHttpDnsUtils;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.common_tools.TimeOfWorld;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;

import stubserver.AppIdDiscoveryHandler;
import stubserver.BiHandler;
import stubserver.CoreUpdateHandler;
import stubserver.HttpDnsHandler;
import stubserver.LocalServer;
import stubserver.MiniAppPackageHandler;
import stubserver.PluginServerHandler;
import stubserver.SentryHandler;
import stubserver.TerminalSdkHandlers;
import stubserver.VersionHandler;
import stubserver.WorldTimeHandler;
import voice.VoiceServiceStandIn;

/**
 * The start command's host (not a test: surefire runs it only when named with -Dtest=StartApp).
 * It starts the local stub server with every stand-in handler and points the app's settings at
 * it, takes the Application Robolectric made from the manifest,
 * launches an entry, lets the main looper run (acting as each loaded page's JS, which reports the
 * page loaded) and prints the windows' view trees, the activities started and the log.
 * System properties: start.entry = main (MainActivity, default), subpage (SubPageActivity1 with
 * start.url, by default the home page), popup (the popup service started with an intent whose URL
 * is start.url), upgrade (the upgrade download screen for the APK at start.url, by default the one
 * the version server offers), or any Activity class name;
 * start.url; start.seconds (how long the main looper runs, default 10).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        String entry = System.getProperty("start.entry", "main");
        String url = System.getProperty("start.url");
        // Long.getLong returns 10 when the property is unset or not a number.
        long seconds = Long.getLong("start.seconds", 10);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        try {
            LocalServer.start();
            setUpStandIns(app);
            bindOwnServices(app);
            System.out.println("== stub server: " + LocalServer.baseUrl());
            // One intent serves most entries. The URL extra is added only when start.url is set,
            // so without it activities see no extra.
            Intent intent = new Intent();
            if (url != null) {
                intent.putExtra("URL", url);
            }
            switch (entry) {
                case "main":
                    launch("com.pelravo.chmarket.MainActivity", intent);
                    break;
                case "subpage":
                    // By default the store's home page, which the launcher loads once the licence lets it.
                    launch("com.pelravo.chmarket.SubPageActivity1", url != null ? intent : intent.putExtra("URL", app.getString(R.string.jsv_home_url)));
                    break;
                case "upgrade":
                    // With no start.url, the version server's JSON is read over HTTP and its
                    // downloadurl field becomes the URL.
                    if (url == null) {
                        // The APK the version server offers, with its md5.
                        url = new JSONObject(new String(new URL(LocalServer.baseUrl() + VersionHandler.PATH).openStream().readAllBytes(), StandardCharsets.UTF_8)).getString("downloadurl");
                    }
                    // The upgrade screen reads the downloadUrl extra, so it gets a fresh intent
                    // rather than the shared one.
                    launch("com.pelravo.view.UpgradeDownloadActivity", new Intent().putExtra("downloadUrl", url));
                    break;
                case "popup":
                    shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    ShadowSettings.setCanDrawOverlays(true);
                    // The service is loaded by name, so a build without it ends in the
                    // ClassNotFoundException branch.
                    Class<? extends Service> service = Class.forName("com.pelravo.service.MainService").asSubclass(Service.class);
                    // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
                    Service popup = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
                    // The system shows the overlay (Robolectric reports only activities' windows shown).
                    for (View root : ((ShadowWindowManagerImpl) Shadow.extract(popup.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                        ReflectionHelpers.callInstanceMethod(root.getParent(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
                    }
                    break;
                default:
                    launch(entry, intent);
            }
            // The deadline is real time. Each round also advances the looper clock by 100 ms and
            // sleeps 100 ms for network threads, so start.seconds 10 gives at most about 100
            // rounds.
            long end = System.currentTimeMillis() + seconds * 1000;
            // Cores already answered are remembered, so each page gets notifyPageLoaded only once.
            List<JsViewCore> reported = new ArrayList<>();
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // The stand-in core runs no JS: act as each loaded page's JS, which reports itself loaded.
                for (JsViewCore core : JsViewCore.views()) {
                    // Only cores that have loaded a URL and registered the jJsvRuntimeBridge
                    // interface are answered; others are retried next round.
                    if (core.getLoadedUrl() != null && core.getJavascriptInterface("jJsvRuntimeBridge") != null && !reported.contains(core)) {
                        reported.add(core);
                        System.out.println("== page JS of " + core.getLoadedUrl() + ": jJsvRuntimeBridge.notifyPageLoaded()");
                        core.callJavascriptInterface("jJsvRuntimeBridge", "notifyPageLoaded");
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Raised by launch or the popup branch when the named class is absent; the finally
            // block still prints.
            System.out.println("== not in the build: " + e.getMessage());
        } catch (EndingProcess.Ended e) {
            // Ended stops the loop early when the app ends its process, and the output below still
            // runs.
            System.out.println("== the app ended its process: " + e.getMessage());
        } finally {
            printWindows();
            // getNextStartedActivity removes each intent it returns, so the loop drains the queue
            // and stops at null.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("== started activity: " + started + (started.getData() == null ? "" : " data=" + started.getData()));
            }
            for (LocalServer.Request request : LocalServer.received(BiHandler.PREFIX)) {
                // The full URL is rebuilt from the request's scheme flag, host and URI, so the
                // event query parameter and origin can be read.
                Uri event = Uri.parse((request.https ? "https://" : "http://") + request.host + request.uri);
                System.out.println("== BiHandler received " + event.getQueryParameter("event") + " from " + event.getScheme() + "://" + event.getHost());
            }
            System.out.println("== log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Log priorities 2 to 7 map to V, D, I, W, E, A through type minus 2; clamping
                // keeps other values on the first or last letter. For example, type 6 gives index
                // 4, which is 'E'.
                System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " (" + item.throwable + ")"));
            }
        }
    }

    /**
     * asSubclass rejects a class that is not an Activity; setup takes the activity through create,
     * start and resume to visible.
     */
    private static void launch(String className, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(className).asSubclass(Activity.class);
        System.out.println("== launch " + className);
        Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Starts every stand-in server and points the settings the code reads at this machine: the
     * core updates, the plugin server, HTTP-DNS, world time, BI, the mini-app package server; and
     * the voice service's stand-in binder.
     */
    private static void setUpStandIns(Application app) throws Exception {
        // An installed app always has a native library dir; Robolectric leaves it unset.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        TerminalSdkHandlers.install();
        VersionHandler.install();
        AppIdDiscoveryHandler.install();
        // The parser queries the discovery handler with a fixed category and subtype.
        AppIdParser.setAppIdUri(LocalServer.baseUrl() + AppIdDiscoveryHandler.PATH + "?category=lightapp&subtype=latestInfo");
        // Registers app id demo so that it resolves to the demo package URL.
        AppIdDiscoveryHandler.register("demo", MiniAppPackageHandler.appUrl("demo"));
        // The home page's app id (R.string.jsv_home_url) is the page stubs/miniapp/appstore.
        AppIdDiscoveryHandler.register(Uri.parse(app.getString(R.string.jsv_home_url)).getAuthority(), MiniAppPackageHandler.appUrl("appstore"));
        // install returns the URL that becomes the coreUpdateUrl config.
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        // No dex loads on the JVM: the core's classes (the stand-in core) come from the app's loader.
        JsView.setExternalClassLoader(app.getClassLoader());
        PluginServerHandler.register();
        // The plugin base URL is the local server plus the handler's prefix.
        JSViewApp.getInstance().setConfig("pluginBaseUrl", LocalServer.baseUrl() + PluginServerHandler.PREFIX);
        // Plugin data sits in the parent of the app's data dir, with a trailing slash; for
        // example, /data/data/pkg gives /data/data/.
        PluginConstants.dataDir = new File(app.getApplicationInfo().dataDir).getParent() + "/";
        HttpDnsHandler.register();
        // HTTP-DNS host lookups go to the local server's port on 127.0.0.1.
        AliHttpDnsUtils.setHttpDnsHostIps("127.0.0.1:" + LocalServer.port());
        WorldTimeHandler.register();
        // World time is fetched from the local WorldTimeHandler.
        TimeOfWorld.setGetTimeSimpleUrl(LocalServer.baseUrl() + WorldTimeHandler.PREFIX);
        BiHandler.register();
        SentryHandler.register();
        // Mini-app packages are served from stubs/miniapp under the host cdn.example.
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        // The TV voice service is another app: its stand-in binder answers VoiceConnectClient's bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.solvetra.tvvoicehelp", "com.solvetra.tvvoicehelp.services.VoiceConnectService"), new VoiceServiceStandIn());
    }

    /** Binds the app's own services as the system does: the intent the code binds with reaches the service's binder. */
    private static void bindOwnServices(Application app) {
        // Same registrations as the per-test setup, so bound services answer in the launched app.
        bind(app, new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()), LoaderService.class);
        bind(app, new Intent(app, DataService.class), DataService.class);
        bind(app, new Intent(app, JSLocalizationService.class), JSLocalizationService.class);
    }

    /**
     * Builds the service, takes its onBind binder and registers it for that exact intent, so an
     * equal bindService intent gets it.
     */
    private static void bind(Application app, Intent intent, Class<? extends Service> service) {
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    /** Every window the app added (activities, dialogs, overlays), as WindowManagerGlobal holds them. */
    @SuppressWarnings("unchecked")
    private static void printWindows() throws Exception {
        // WindowManagerGlobal and its mViews field are not public API, so both are reached by
        // reflection. The list is copied before printing.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        for (View root : roots) {
            System.out.println("== window " + root.getClass().getName());
            print(root, "  ");
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views with an id show the resource entry name; ids with no resource entry fall back to
        // hex.
        if (view.getId() != View.NO_ID) {
            String name;
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                name = Integer.toHexString(view.getId());
            }
            line.append(" #").append(name);
        }
        // Only hidden views are marked, as GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        // Text is shown only for TextViews with non-empty text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        // Children are printed recursively, indented two more spaces per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
