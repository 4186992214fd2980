package com.pelravo.chmarket;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.LocalServer;

/**
 * The start command's host (not a test: surefire runs it only when named with -Dtest=StartApp).
 * It starts the local stub server with every handler of package stubserver that has a
 * {@code public static void install()}, takes the Application Robolectric made from the manifest,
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
            installHandlers();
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

    /** Calls install() of every class in package stubserver that has one. */
    private static void installHandlers() throws Exception {
        File dir = new File(StartApp.class.getClassLoader().getResource("stubserver/LocalServer.class").toURI()).getParentFile();
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            Class<?> type = Class.forName("stubserver." + name.substring(0, name.length() - 6));
            for (Method method : type.getMethods()) {
                if (method.getName().equals("install") && method.getParameterCount() == 0
                        && Modifier.isStatic(method.getModifiers())) {
                    method.invoke(null);
                    System.out.println("== handler " + type.getSimpleName());
                }
            }
        }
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
