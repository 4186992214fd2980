package com.pelravo.chmarket;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.plugin.PluginConstants;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.services.DataService;
import com.pelravo.js_view_app.services.JSLocalizationService;
import com.pelravo.jsviewhttpdns.AliHttpDnsUtils;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.common_tools.TimeOfWorld;
import com.solvetra.jsview.loader.LoaderService;

import stubserver.AppIdDiscoveryHandler;
import stubserver.BiHandler;
import stubserver.CoreUpdateHandler;
import stubserver.HttpDnsHandler;
import stubserver.LocalServer;
import stubserver.MiniAppPackageHandler;
import stubserver.PluginServerHandler;
import stubserver.TerminalSdkHandlers;
import stubserver.VersionHandler;
import stubserver.WorldTimeHandler;
import voice.VoiceServiceStandIn;

/**
 * The start command's host (not a test: surefire runs it only when named with -Dtest=StartApp).
 * It starts the local stub server with every stand-in handler and points the app's settings at
 * it, takes the Application Robolectric made from the manifest,
 * launches an entry, lets the main looper run and prints the windows' view trees and the log.
 * System properties: start.entry = main (MainActivity, default), subpage (SubPageActivity1 with
 * start.url), popup (the popup service started with an intent whose URL is start.url), upgrade
 * (the upgrade download screen for the APK at start.url), or any Activity class name;
 * start.url; start.seconds (how long the main looper runs, default 10).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        String entry = System.getProperty("start.entry", "main");
        String url = System.getProperty("start.url");
        long seconds = Long.getLong("start.seconds", 10);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        try {
            LocalServer.start();
            setUpStandIns(app);
            bindOwnServices(app);
            System.out.println("== stub server: " + LocalServer.baseUrl());
            Intent intent = new Intent();
            if (url != null) {
                intent.putExtra("URL", url);
            }
            switch (entry) {
                case "main":
                    launch("com.pelravo.chmarket.MainActivity", intent);
                    break;
                case "subpage":
                    launch("com.pelravo.chmarket.SubPageActivity1", intent);
                    break;
                case "upgrade":
                    launch("com.pelravo.view.UpgradeDownloadActivity", new Intent().putExtra("downloadUrl", url));
                    break;
                case "popup":
                    shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    Class<? extends Service> service = Class.forName("com.pelravo.service.MainService").asSubclass(Service.class);
                    Robolectric.buildService(service, intent).create().startCommand(0, 1);
                    break;
                default:
                    launch(entry, intent);
            }
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("== not in the build: " + e.getMessage());
        } finally {
            printWindows();
            System.out.println("== log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " (" + item.throwable + ")"));
            }
        }
    }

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
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        // No dex loads on the JVM: the core's classes (the stand-in core) come from the app's loader.
        JsView.setExternalClassLoader(app.getClassLoader());
        PluginServerHandler.register();
        JSViewApp.getInstance().setConfig("pluginBaseUrl", LocalServer.baseUrl() + PluginServerHandler.PREFIX);
        PluginConstants.dataDir = new File(app.getApplicationInfo().dataDir).getParent() + "/";
        HttpDnsHandler.register();
        AliHttpDnsUtils.setHttpDnsHostIps("127.0.0.1:" + LocalServer.port());
        WorldTimeHandler.register();
        TimeOfWorld.setGetTimeSimpleUrl(LocalServer.baseUrl() + WorldTimeHandler.PREFIX);
        BiHandler.register();
        JsView.setBiServer(LocalServer.baseUrl() + BiHandler.PREFIX + "ott_event/track?APIVersion=0.6.0");
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        // The TV voice service is another app: its stand-in binder answers VoiceConnectClient's bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.solvetra.tvvoicehelp", "com.solvetra.tvvoicehelp.services.VoiceConnectService"), new VoiceServiceStandIn());
    }

    /** Binds the app's own services as the system does: the intent the code binds with reaches the service's binder. */
    private static void bindOwnServices(Application app) {
        bind(app, new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()), LoaderService.class);
        bind(app, new Intent(app, DataService.class), DataService.class);
        bind(app, new Intent(app, JSLocalizationService.class), JSLocalizationService.class);
    }

    private static void bind(Application app, Intent intent, Class<? extends Service> service) {
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    /** Every window the app added (activities, dialogs, overlays), as WindowManagerGlobal holds them. */
    @SuppressWarnings("unchecked")
    private static void printWindows() throws Exception {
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
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
