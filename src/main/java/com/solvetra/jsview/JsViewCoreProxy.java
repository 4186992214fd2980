/*
 * Relays view and script operations to a core object by reflection through numbered CoreMethodCall
 * slots. Each public method fetches its slot with callAt and, when the slot has no target yet,
 * fills in the method name and any parameter types before invoking it with the caller's arguments.
 * Work that must happen on the UI thread goes through runOnUiThread. From the main thread that
 * work runs at once only after attach has set the root view; before that it waits on the CoreSlot
 * executor, and from other threads it is posted through the main Handler.
 */
package com.solvetra.jsview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import app.plugin.TaskDispatcher;

import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsViewCoreProxy {
    /**
     * Holds one slot per core method, indexed by a fixed number. Each number must stay unique: a
     * slot is configured only once, so a second method reusing a number would invoke the first
     * method's name.
     */
    private ArrayList<CoreMethodCall> pendingCalls = new ArrayList<>();
    private CoreSlot executor;
    private Handler mainHandler;

    /**
     * executor receives runnables that arrive on the main thread before a root view exists, and
     * mainHandler receives runnables posted from other threads.
     */
    public JsViewCoreProxy(CoreSlot executor, Handler mainHandler) {
        this.executor = executor;
        this.mainHandler = mainHandler;
    }

    // static entries used by the deferred tasks
    public static FrameLayout getRootView(JsViewCoreProxy proxy) {
        return proxy.rootView;
    }

    public static void runSafely(JsViewCoreProxy proxy, Runnable runnable) {
        proxy.runSafely(runnable);
    }

    public static void doLoadAppConfig(JsViewCoreProxy proxy, String appId, JsView.RemoteAppConfigCallback callback) {
        proxy.doLoadAppConfig(appId, callback);
    }

    public static void doScreenShot(JsViewCoreProxy proxy, JsView.ScreenShotCallback callback) {
        proxy.doScreenShot(callback);
    }

    public static void runOnUiThread(JsViewCoreProxy proxy, Runnable runnable) {
        proxy.runOnUiThread(runnable);
    }

    public void setCanvasViewMode(String value){
        CoreMethodCall call = callAt(12);
        // Only an unbound slot gets its name assigned; once bound, later calls go straight to
        // invoke.
        if (!call.hasTarget()) {
            call.methodName = "setCanvasViewMode";
        }

        call.invoke(value);
    }
    public void setUrlParameter(String value){
        CoreMethodCall call = callAt(14);
        if (!call.hasTarget()) {
            call.methodName = "setUrlParameter";
        }

        call.invoke(value);
    }

    private FrameLayout rootView;

    public boolean hasRootView(){
        return rootView != null;
    }

    public void loadBasicJs() {
        CoreMethodCall call = callAt(2);
        if (!call.hasTarget()) {
            call.methodName = "loadBasicJs";
        }

        call.invoke();
    }

    public void reload() {
        CoreMethodCall call = callAt(6);
        if (!call.hasTarget()) {
            call.methodName = "reload";
        }

        call.invoke();
    }

    public void testProxyException() {
        CoreMethodCall call = callAt(32);
        if (!call.hasTarget()) {
            call.methodName = "testProxyException";
        }

        call.invoke();
    }

    /**
     * Pads the list with nulls up to the next multiple of ten above index. For index 38 on a list
     * of 10, ensureCap is (38/10+1)*10 = 40, so 30 nulls are added. The slot object is created on
     * first request and kept for reuse.
     */
    private CoreMethodCall callAt(int index) {
        if (index > pendingCalls.size() - 1) {
            int curSize = pendingCalls.size();
            int stepLength = 10;
            int ensureCap = (index / stepLength + 1) * stepLength;

            pendingCalls.ensureCapacity(ensureCap);
            for (int i = curSize; i < ensureCap; ++i) {
                pendingCalls.add(null);
            }
        }

        CoreMethodCall call = pendingCalls.get(index);
        if (call == null) {
            call = new CoreMethodCall(this);
            pendingCalls.set(index, call);
        }

        return call;
    }

    public void addJavascriptInterface(Object object, String name) {
        Log.v("JsViewCoreProxy", "JsView.addJavascriptInterface()");

        CoreMethodCall call = callAt(0);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Object.class, String.class};
            call.methodName = "addJavascriptInterface";
        }

        call.invoke(object, name);
    }

    public void setAppUrl(String appUrl) {
        CoreMethodCall call = callAt(4);
        if (!call.hasTarget()) {
            call.methodName = "setAppUrl";
        }

        call.invoke(appUrl);
    }

    public void warmLoad(String url) {
        CoreMethodCall call = callAt(27);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class};
            call.methodName = "warmLoad";
        }

        call.invoke(url);
    }

    /**
     * rootView is assigned before the activity is bound, and its presence is what lets
     * runOnUiThread run work directly. A null activity only sets the view.
     */
    public void attach(FrameLayout jsViewRoot, final Activity activity) {
        this.rootView = jsViewRoot;

        if (activity != null) {
            attachToActivityStatus(activity);
        }
    }

    /**
     * Needs a prior attach, since before it rootView is null and this call throws
     * NullPointerException.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return rootView.dispatchKeyEvent(event);
    }

    /**
     * Uses the Bundle as an out parameter. The result is read under "Data" right after invoke
     * returns, and getString yields null if the core wrote nothing. This slot also sets ready when
     * it is first bound.
     */
    public String getRecordedConsole() {
        final Bundle bundle = new Bundle();
        CoreMethodCall call = callAt(38);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Bundle.class};
            call.methodName = "getRecordedConsole";
            call.ready = true;
        }

        call.invoke(bundle);

        return bundle.getString("Data");
    }

    /**
     * Follows the same out-parameter pattern, read under "Handle"; getLong returns 0 when no
     * handle was written.
     */
    public long getV8ContextHandle() {
        final Bundle bundle = new Bundle();
        CoreMethodCall call = callAt(33);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Bundle.class};
            call.methodName = "getV8ContextHandle";
            call.ready = true;
        }

        call.invoke(bundle);

        return bundle.getLong("Handle");
    }

    public void warmUp(String url) {
        CoreMethodCall call = callAt(26);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class};
            call.methodName = "warmUp";
        }

        call.invoke(url);
    }

    /**
     * Only AUTHORITY_DATA_SUCCESS (1) maps to "success"; every other status, including 0 or
     * negative values, is sent as "failed".
     */
    public void saveAuthorityData(int dataStatus, JSONArray data) {
        CoreMethodCall call = callAt(17);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, JSONArray.class};
            call.methodName = "saveAuthorityData";
        }

        call.invoke(dataStatus == AUTHORITY_DATA_SUCCESS ? "success" : "failed", data);
    }

    public void focusView() {
        CoreMethodCall call = callAt(23);
        if (!call.hasTarget()) {
            call.methodName = "focusView";
        }

        call.invoke();
    }

    public void evaluateJavascript(String js) {
        CoreMethodCall call = callAt(1);
        if (!call.hasTarget()) {
            call.methodName = "evaluateJavascript";
        }

        call.invoke(js);
    }

    public void enableFpsDisplay(boolean enable) {
        CoreMethodCall call = callAt(13);
        if (!call.hasTarget()) {
            // Boolean.TYPE declares a primitive boolean parameter, not Boolean.
            call.paramTypes = new Class[]{Boolean.TYPE};
            call.methodName = "enableFpsDisplay";
        }

        call.invoke(enable);
    }

    public void addDynamicJavascriptInterface(Object object, String name) {
        Log.v("JsViewCoreProxy", "JsView.addDynamicJavascriptInterface()");
        CoreMethodCall call = callAt(16);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Object.class, String.class};
            call.methodName = "addDynamicJavascriptInterface";
        }

        call.invoke(object, name);
    }

    public void confirmRegisterApi() {
        CoreMethodCall call = callAt(8);
        if (!call.hasTarget()) {
            call.methodName = "confirmRegisterApi";
        }

        call.invoke();
    }

    public void disableConsoleRecord() {
        CoreMethodCall call = callAt(37);
        if (!call.hasTarget()) {
            call.methodName = "disableConsoleRecord";
        }

        call.invoke();
    }

    /**
     * The start timestamp is only logged, and the callback is passed through unchanged.
     */
    public void loadUrl(String url, final Runnable callback) {
        long start = System.currentTimeMillis();
        Log.v("JsViewCoreProxy", "JsView.loadUrl() url=[" + url + "]");
        Log.v("JsViewCoreProxy", "JsView.loadUrl() start timestamp=" + start);
        CoreMethodCall call = callAt(5);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, Runnable.class};
            call.methodName = "loadUrl";
        }

        call.invoke(url, callback);
    }

    public void fulfillUrl(String url, final Runnable callback) {
        CoreMethodCall call = callAt(3);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, Runnable.class};
            call.methodName = "fulfillUrl";
        }

        call.invoke(url, callback);
    }

    /**
     * Binds slot 39 and marks it ready on first bind, as the Bundle-returning slots 21, 33 and 38
     * do.
     */
    public void saveRecordedConsole(String data) {
        CoreMethodCall call = callAt(39);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class};
            call.methodName = "saveRecordedConsole";
            call.ready = true;
        }

        call.invoke(data);
    }

    /**
     * Does not capture here. The request is wrapped in a TaskDispatcher of kind 6 and routed
     * through runOnUiThread, because doScreenShot has to run on the UI thread.
     */
    public void screenShot(JsView.ScreenShotCallback callback) {
        runOnUiThread(new TaskDispatcher(this, callback, 6));
    }

    Method screenShotMethod = null;

    // must work in ui thread
    private void doScreenShot(JsView.ScreenShotCallback callback) {
        if (screenShotMethod == null) {
            try {
                screenShotMethod = JsView.ScreenShotCallback.class.getDeclaredMethod("onScreenShotDone", int.class, int.class, IntBuffer.class);
                screenShotMethod.setAccessible(true);
            } catch (Exception e) {
                Log.e("JsViewCoreProxy", "", e);
                return;
            }
        }

        CoreMethodCall call = callAt(7);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Object.class, Method.class};
            call.methodName = "screenShot";
        }

        call.invoke(callback, screenShotMethod);
    }

    /**
     * On the main thread the runnable runs immediately only when a root view is attached;
     * otherwise it goes to executor.runWhenCoreReady. From any other thread it is posted to
     * mainHandler inside a TaskDispatcher of kind 7.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (rootView != null) {
                runnable.run();
            } else {
                executor.runWhenCoreReady(runnable);
            }
        } else {
            mainHandler.post(new TaskDispatcher(this, runnable, 7));
        }
    }

    public void emitEvent(String eventId, EventPack eventPack) {
        CoreMethodCall call = callAt(9);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, JSONObject.class, String.class};
            call.methodName = "emitEvent";
        }

        // A null eventPack is sent as null JSON, and the format is the value EventPack.sFormat
        // holds at call time.
        call.invoke(eventId, eventPack != null ? eventPack.toJsonObject() : null, EventPack.sFormat);
    }

    private void attachToActivityStatus(final Activity activity) {
        CoreMethodCall call = callAt(11);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Activity.class};
            call.methodName = "attachToActivityStatus";
        }

        call.invoke(activity);
    }

    public void enableAntiAliasing(boolean enable) {
        CoreMethodCall call = callAt(22);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Boolean.TYPE};
            call.methodName = "enableAntiAliasing";
        }

        call.invoke(enable);
    }

    public void changeKeyEventSyncAction(boolean enable) {
        CoreMethodCall call = callAt(15);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Boolean.TYPE};
            call.methodName = "changeKeyEventSyncAction";
        }

        call.invoke(enable);
    }

    public void toggleViewVisible(int action) {
        CoreMethodCall call = callAt(24);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Integer.TYPE};
            call.methodName = "toggleViewVisible";
        }

        call.invoke(action);
    }

    /**
     * mode and state are declared as primitive ints, and the listener is given as an object plus
     * the Method to call on it. Removal below matches on the first four values, without a Method.
     */
    public void addAckEventListener(int mode, int state, String type, Object obj, Method method) {
        CoreMethodCall call = callAt(18);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{int.class, int.class, String.class, Object.class, Method.class};
            call.methodName = "addAckEventListener";
        }

        call.invoke(mode, state, type, obj, method);
    }

    public void updateNetStatus(Bundle netStatus) {
        CoreMethodCall call = callAt(25);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Bundle.class};
            call.methodName = "updateNetStatus";
        }

        call.invoke(netStatus);
    }

    public void removeAckEventListener(int mode, int state, String type, Object obj) {
        CoreMethodCall call = callAt(19);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{int.class, int.class, String.class, Object.class};
            call.methodName = "removeAckEventListener";
        }

        call.invoke(mode, state, type, obj);
    }

    Method appConfigMethod = null;

    /**
     * Works like doScreenShot. It caches onResult(Bundle) of RemoteAppConfigCallback once, returns
     * silently if that method cannot be found, and passes appId, the callback and the Method to
     * the core's loadAppConfigFromUrl.
     */
    private void doLoadAppConfig(String appId, JsView.RemoteAppConfigCallback callback) {
        if (appConfigMethod == null) {
            try {
                appConfigMethod = JsView.RemoteAppConfigCallback.class.getDeclaredMethod("onResult", Bundle.class);
                appConfigMethod.setAccessible(true);
            } catch (Exception e) {
                Log.e("JsViewCoreProxy", "", e);
                return;
            }
        }

        CoreMethodCall call = callAt(28);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, Object.class, Method.class};
            call.methodName = "loadAppConfigFromUrl";
        }

        call.invoke(appId, callback, appConfigMethod);
    }

    public void prepareAppConfig(final Runnable callback) {
        CoreMethodCall call = callAt(20);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Runnable.class};
            call.methodName = "prepareAppConfig";
        }

        call.invoke(callback);
    }

    /**
     * Fills the caller's Bundle in place and returns nothing, so the caller reads the result from
     * out afterwards.
     */
    public void getAppConfig(Bundle out) {
        CoreMethodCall call = callAt(21);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Bundle.class};
            call.methodName = "getAppConfig";
            call.ready = true;
        }

        call.invoke(out);
    }

    /**
     * Adds nothing over runOnUiThread; it is the instance side of the static runSafely helper.
     */
    private void runSafely(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Wraps the request in a DeferredCall2 of kind 1 and schedules it with runOnUiThread, so the
     * load can wait until a root view is attached.
     */
    public void loadAppConfig(final String appId, final JsView.RemoteAppConfigCallback callback) {
        runOnUiThread(new DeferredCall2(this, appId, callback, 1));
    }

    /**
     * The one status value that saveAuthorityData reports as "success".
     */
    static final int AUTHORITY_DATA_SUCCESS = 1;

    public void closeView() {
        CoreMethodCall call = callAt(29);
        if (!call.hasTarget()) {
            call.methodName = "closeView";
        }

        call.invoke();
    }

    public void setUiFixedSize(int width, int height) {
        CoreMethodCall call = callAt(30);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{int.class, int.class};
            call.methodName = "setUiFixedSize";
        }

        call.invoke(width, height);
    }

    public void setJsExceptionListener(JsView.JsViewOnJsException handler, Class<?> class_name) {
        CoreMethodCall call = callAt(31);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{Object.class, Class.class};
            call.methodName = "setJsExceptionListener";
        }

        call.invoke(handler, class_name);
    }

    public void registerPluginInstance(String name, Object pluginInstance) {
        CoreMethodCall call = callAt(34);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class, Object.class};
            call.methodName = "registerPluginInstance";
        }

        call.invoke(name, pluginInstance);
    }

    public void addKeysMapping(String json) {
        CoreMethodCall call = callAt(35);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{String.class};
            call.methodName = "addKeysMapping";
        }

        call.invoke(json);
    }

    /**
     * Works alongside disableConsoleRecord (slot 37), getRecordedConsole (38) and
     * saveRecordedConsole (39).
     */
    public void enableConsoleRecord(int maxRecordCount) {
        CoreMethodCall call = callAt(36);
        if (!call.hasTarget()) {
            call.paramTypes = new Class[]{int.class};
            call.methodName = "enableConsoleRecord";
        }

        call.invoke(maxRecordCount);
    }
}
