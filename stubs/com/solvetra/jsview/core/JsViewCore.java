/*
 * Records what it is handed instead of rendering or running JS: interfaces by name, the URL from
 * loadUrl, fulfillUrl or warmUp, emitted events, keys, ack listeners and the authority status.
 * Many settings calls have empty bodies. Every view made is kept in a process-wide list that
 * views() copies, and app configs declared per URL are shared by all views. Load and app-config
 * callbacks are posted to the main looper, so they run only when it is idled.
 * callJavascriptInterface invokes the first annotated method of that name whose parameter count
 * equals the number of arguments given, or is one more with the promise class last; in that case
 * it returns a PromiseResult that the promise settles.
 */
package com.solvetra.jsview.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.solvetra.enhance.JavaInterfaces.JsPromiseManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the JS engine core (renderer and JS engine) that the JsView SDK loads and drives by
 * reflection. It renders nothing and runs no JS. It keeps what the app hands it: the JS interface
 * objects by name (a caller acting as the mini app's JS calls them with callJavascriptInterface),
 * the loaded URL, events, the authority status, the keys it is handed and ack listeners, and it
 * runs the load and app-config callbacks. The app reaches it on the local-core route (JsView.specificJsViewCoreInfo with no dex
 * dir: the core classes come from the app's class loader).
 */
public class JsViewCore extends FrameLayout {
    private static final String TAG = "JsViewCoreStandIn";
    private static final List<JsViewCore> sViews = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Bundle> sAppConfigs = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Object runtimeExceptionHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final List<AckListener> ackListeners = new ArrayList<>();
    private final List<String> evaluated = new ArrayList<>();
    private final List<String> emittedEvents = new ArrayList<>();
    private final List<String> console = new ArrayList<>();
    private final List<KeyEvent> keys = new ArrayList<>();
    private String url = null;
    private String authorityStatus = null;
    private Object jsExceptionHandler = null;

    /** One ack listener as the app registered it. */
    private static final class AckListener {
        final int category;
        final int type;
        final String name;
        final Object receiver;
        final Method method;

        AckListener(int category, int type, String name, Object receiver, Method method) {
            this.category = category;
            this.type = type;
            this.name = name;
            this.receiver = receiver;
            this.method = method;
        }
    }

    /** The promise of a JS interface call as the mini app's JS would see it settled. */
    public static final class PromiseResult {
        private boolean settled = false;
        private boolean resolved = false;
        private String value = null;

        public synchronized void settle(boolean resolved, String value) {
            this.settled = true;
            this.resolved = resolved;
            this.value = value;
            notifyAll();
        }

        /** Waits up to timeoutMs for the promise; true when it is settled. */
        public synchronized boolean await(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!settled && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return settled;
        }

        public synchronized boolean isSettled() {
            return settled;
        }

        public synchronized boolean isResolved() {
            return resolved;
        }

        public synchronized String getValue() {
            return value;
        }
    }

    public JsViewCore(Context context, AttributeSet attrs, Object onRuntimeException, Class<?> handlerClass) {
        super(context, attrs);
        this.runtimeExceptionHandler = onRuntimeException;
        sViews.add(this);
    }

    public JsViewCore(Context context, AttributeSet attrs) {
        this(context, attrs, null, null);
    }

    // ---- process-wide calls of the SDK ----

    /** The settings below are taken and not kept: the stand-in renders nothing that uses them. */
    public static void setGlobalConfig(Bundle config) {
    }

    /** Nothing to preload: the stand-in has no libraries. */
    public static Boolean preloadWithAnt(Context context, Method runOnViewReady, Object slot, String cacheDir,
            String v8LibsDir, String forgeLibsDir, String jsDir, int mode, String antVersion) {
        Log.d(TAG, "preload cache=" + cacheDir + " js=" + jsDir + " mode=" + mode);
        return Boolean.TRUE;
    }

    public static String getAntVersion() {
        return "0";
    }

    public static void setSharedObjectMap(Map<?, ?> shared) {
    }

    /** The stand-in has no version of its own, so no version check applies. */
    public static String getCoreVersion() {
        return null;
    }

    /** The views made so far, oldest first. */
    public static List<JsViewCore> views() {
        synchronized (sViews) {
            return new ArrayList<>(sViews);
        }
    }

    // ---- calls of JsViewCoreProxy ----

    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }

    public void addDynamicJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }

    public void registerPluginInstance(String name, Object plugin) {
    }

    /** Recorded only: the stand-in runs no JS. */
    public void evaluateJavascript(String js) {
        evaluated.add(js);
    }

    public void loadBasicJs() {
        Log.d(TAG, "loadBasicJs");
    }

    public void fulfillUrl(String url, Runnable callback) {
        this.url = url;
        post(callback);
    }

    public void setAppUrl(String appUrl) {
    }

    public void loadUrl(String url, Runnable callback) {
        this.url = url;
        post(callback);
    }

    public void reload() {
        Log.d(TAG, "reload url=" + url);
    }

    public void warmUp(String engineUrl) {
        this.url = engineUrl;
    }

    public void warmLoad(String urlHash) {
        Log.d(TAG, "warmLoad " + urlHash);
    }

    public void closeView() {
    }

    public void setUrlParameter(String parameter) {
    }

    public void confirmRegisterApi() {
        Log.d(TAG, "confirmRegisterApi interfaces=" + interfaces.keySet());
    }

    public void emitEvent(String name, JSONObject data, String format) {
        emittedEvents.add(name + (data != null ? " " + data : ""));
    }

    public void attachToActivityStatus(Activity activity) {
    }

    public void saveAuthorityData(String status, JSONArray data) {
        this.authorityStatus = status;
    }

    public void addAckEventListener(int category, int type, String name, Object receiver, Method method) {
        ackListeners.add(new AckListener(category, type, name, receiver, method));
    }

    public void removeAckEventListener(int category, int type, String name, Object receiver) {
        for (Iterator<AckListener> it = ackListeners.iterator(); it.hasNext(); ) {
            AckListener l = it.next();
            if (l.category == category && l.type == type && l.receiver == receiver
                    && (l.name == null ? name == null : l.name.equals(name))) {
                it.remove();
            }
        }
    }

    public void prepareAppConfig(Runnable callback) {
        post(callback);
    }

    /** The app config the loaded mini app declared (see declareAppConfig); none leaves out as given. */
    public void getAppConfig(Bundle out) {
        Bundle config = sAppConfigs.get(url);
        Log.d(TAG, "getAppConfig: " + config);
        if (config != null) {
            out.putAll(config);
        }
    }

    public void loadAppConfigFromUrl(String url, Object receiver, Method onResult) {
        Bundle config = sAppConfigs.get(url);
        post(() -> invoke(receiver, onResult, config == null ? new Bundle() : new Bundle(config)));
    }

    public void screenShot(Object receiver, Method onDone) {
        int width = getWidth();
        int height = getHeight();
        invoke(receiver, onDone, width, height, IntBuffer.allocate(width * height));
    }

    public void updateNetStatus(Bundle status) {
    }

    public void setJsExceptionListener(Object handler, Class<?> handlerClass) {
        this.jsExceptionHandler = handler;
    }

    /** Reports a JS exception to the listener set by setJsExceptionListener, else the runtime one. */
    public void testProxyException() {
        Bundle data = new Bundle();
        data.putString("Message", "testProxyException");
        try {
            if (jsExceptionHandler != null) {
                invoke(jsExceptionHandler, jsExceptionHandler.getClass().getMethod("onException", Bundle.class), data);
            } else if (runtimeExceptionHandler != null) {
                invoke(runtimeExceptionHandler,
                        runtimeExceptionHandler.getClass().getMethod("onJsException", Bundle.class), data);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no exception callback", e);
        }
    }

    public void getV8ContextHandle(Bundle out) {
        out.putLong("Handle", 0L);
    }

    /** Nothing is logged to record: the stand-in runs no JS. */
    public void enableConsoleRecord(int max) {
        console.clear();
    }

    public void disableConsoleRecord() {
        console.clear();
    }

    public void getRecordedConsole(Bundle out) {
        out.putString("Data", String.join("\n", console));
    }

    public void saveRecordedConsole(String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(String.join("\n", console).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveRecordedConsole failed", e);
        }
    }

    public void setCanvasViewMode(String mode) {
        Log.d(TAG, "canvas mode " + mode);
    }

    public void enableFpsDisplay(boolean enable) {
    }

    public void enableAntiAliasing(boolean enable) {
    }

    public void changeKeyEventSyncAction(boolean sync) {
    }

    /** Recorded only: the stand-in runs no JS to hand the key to. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        keys.add(event);
        return super.dispatchKeyEvent(event);
    }

    public void focusView() {
        requestFocus();
    }

    public void toggleViewVisible(int visibility) {
        setVisibility(visibility);
    }

    public void setUiFixedSize(int width, int height) {
        Log.d(TAG, "ui size " + width + "x" + height);
    }

    public void addKeysMapping(String json) {
        Log.d(TAG, "keys mapping " + json);
    }

    // ---- what the stand-in keeps, for a caller acting as the mini app's JS ----

    /**
     * The app config (AppName, AppTitle, AppVersion, Signature, SignatureMd5, ...) that the mini
     * app at url declares, which a real core reads from the app's files: a caller acting as that
     * mini app declares it.
     */
    public static void declareAppConfig(String url, Bundle config) {
        sAppConfigs.put(url, new Bundle(config));
    }

    public Object getJavascriptInterface(String name) {
        return interfaces.get(name);
    }

    public List<String> getJavascriptInterfaceNames() {
        return new ArrayList<>(interfaces.keySet());
    }

    public String getLoadedUrl() {
        return url;
    }

    public List<String> getEvaluatedScripts() {
        return new ArrayList<>(evaluated);
    }

    public List<KeyEvent> getReceivedKeys() {
        return new ArrayList<>(keys);
    }

    public List<String> getEmittedEvents() {
        return new ArrayList<>(emittedEvents);
    }

    public String getAuthorityStatus() {
        return authorityStatus;
    }

    /**
     * Calls the @JavascriptInterface method of the interface object registered under name, as the
     * mini app's JS would. When the method takes the app's promise class last and the caller gave
     * one argument less, a promise is made and returned as a PromiseResult; otherwise the method's
     * own result is returned.
     */
    public Object callJavascriptInterface(String name, String method, Object... args) throws Exception {
        Object target = interfaces.get(name);
        if (target == null) {
            throw new IllegalArgumentException("no JS interface named " + name);
        }
        Class<?> promiseClass = JsPromiseManager.getPromiseClass();
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (types.length == args.length) {
                return m.invoke(target, args);
            }
            if (promiseClass != null && types.length == args.length + 1
                    && types[types.length - 1] == promiseClass) {
                PromiseResult result = new PromiseResult();
                Method settle = PromiseResult.class.getMethod("settle", boolean.class, String.class);
                Object promise = promiseClass.getConstructor(Object.class, Method.class).newInstance(result, settle);
                Object[] full = new Object[args.length + 1];
                System.arraycopy(args, 0, full, 0, args.length);
                full[args.length] = promise;
                m.invoke(target, full);
                return result;
            }
        }
        throw new NoSuchMethodException(name + "." + method + " with " + args.length + " arguments");
    }

    /** Reports an ack event to the listeners registered for it (name "*" takes every name). */
    public int fireAckEvent(int category, int type, String name, Bundle data) {
        int count = 0;
        for (AckListener l : new ArrayList<>(ackListeners)) {
            if (l.category == category && l.type == type && ("*".equals(l.name) || String.valueOf(l.name).equals(name))) {
                invoke(l.receiver, l.method, data);
                count++;
            }
        }
        return count;
    }

    /**
     * Android's View.post uses the attached window's handler or holds the action until the view is
     * attached. This one always posts to the main looper at once, attached or not, and returns
     * false for a null action.
     */
    @Override
    public boolean post(Runnable action) {
        if (action == null) {
            return false;
        }
        return mainHandler.post(action);
    }

    private static void invoke(Object receiver, Method method, Object... args) {
        if (receiver == null || method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (Exception e) {
            Log.e(TAG, "callback " + method.getName() + " failed", e);
        }
    }
}
