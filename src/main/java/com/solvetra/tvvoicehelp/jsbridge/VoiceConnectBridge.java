/*
 * Exposes a voice-connection client to mini-app scripts and passes the client's callbacks back to
 * whichever mini app is current. Scripts call the annotated methods to connect, register events,
 * play speech and send feedback. Each registration is recorded per mini app in mRegisterMap and
 * also sent to the shared VoiceConnectClient instance. When the current app changes through
 * setMiniApp, onStop or onMiniAppRelease, the previous app's registrations are withdrawn from the
 * client and the new app's are replayed, so only the foreground app stays registered. Server-style
 * calls go to an optional IVoiceConnectServer, and an optional hook callback sees every client
 * callback after the bridge handles it.
 */
package com.solvetra.tvvoicehelp.jsbridge;

import android.app.Application;
import android.os.Build;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.webkit.JavascriptInterface;

import com.solvetra.jsview.EventPack;
import com.solvetra.jsview.JsView;
import com.solvetra.tvvoicehelp.RegisterInfo;
import com.solvetra.tvvoicehelp.VoiceConnectClient;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.MainPageProxy;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.view.JSViewParent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceConnectBridge {

    private final Application mApplication;
    /**
     * Mini app whose script view receives callbacks and whose name and key stamp every
     * registration; null when no app is current.
     */
    private MiniApp mMiniApp;
    private MiniApp mStoppedApp;
    /**
     * Optional extra listener; each client callback is passed to it after the current script view
     * has been notified.
     */
    private VoiceConnectClient.VoiceConnectCallback mHookCallback;
    /**
     * Optional host side for onEvent, setMicFocus, getRegisterList and getClientList; while it is
     * unset, those calls return null or do nothing.
     */
    private IVoiceConnectServer mServer;
    /**
     * Every registration made by scripts, grouped by the mini app that was current when it was
     * made, so it can be replayed or withdrawn when that app gains or loses the foreground.
     */
    private final Map<MiniApp, HashSet<RegisterInfo>> mRegisterMap;

    public VoiceConnectBridge(Application application) {
        this.mApplication = application;
        // ArrayMap only exists from API level 19, so older devices fall back to HashMap.
        this.mRegisterMap = Build.VERSION.SDK_INT >= 19
                ? new ArrayMap<MiniApp, HashSet<RegisterInfo>>()
                : new HashMap<MiniApp, HashSet<RegisterInfo>>();
        // Publishes the shared client instance to the script runtime under the name
        // VoiceConnectClient as soon as the bridge is built.
        JSViewApp.getInstance().setExternalObject("VoiceConnectClient", VoiceConnectClient.Companion.getINSTANCE());
    }

    /**
     * Re-sends each stored registration to the client with the same five values that registerEvent
     * sent; used when an app becomes current again.
     */
    private final void registerList(HashSet<RegisterInfo> hashSet) {
        Iterator<RegisterInfo> iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            RegisterInfo registerInfo = iterator.next();
            VoiceConnectClient.Companion.getINSTANCE().registerEvent(registerInfo.getMEvent(), registerInfo.getMParams(), registerInfo.getMSkillName(),
                    registerInfo.getMAppletName(), registerInfo.getMKey());
        }
    }

    /**
     * Withdraws each stored registration from the client but leaves the set in mRegisterMap, so it
     * can be replayed later.
     */
    private final void unRegisterList(HashSet<RegisterInfo> hashSet) {
        Iterator<RegisterInfo> iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            RegisterInfo next = iterator.next();
            VoiceConnectClient.Companion.getINSTANCE().unregisterEvent(next.getMEvent(), next.getMParams(), next.getMSkillName(),
                    next.getMAppletName(), next.getMKey());
        }
    }

    /**
     * Callback that connect installs on the client; it reads mMiniApp when each call arrives, so
     * events go to whichever app is current at that moment.
     */
    private final VoiceConnectClient.VoiceConnectCallback mVoiceConnectCallback = new VoiceConnectClient.VoiceConnectCallback() {

        @Override
        public void onConnected() {
            // Connection state reaches scripts as a VoiceConnectEvent whose event field is the
            // string onConnected; nothing is emitted when there is no current app or view.
            EventPack eventPack = new EventPack();
            eventPack.put("event", "onConnected");
            MiniApp miniApp = mMiniApp;
            if (miniApp != null) {
                JsView jsView = miniApp.getJsView();
                if (jsView != null) {
                    jsView.emitEvent("VoiceConnectEvent", eventPack);
                }
            }
            VoiceConnectClient.VoiceConnectCallback voiceConnectCallback = mHookCallback;
            if (voiceConnectCallback != null) {
                voiceConnectCallback.onConnected();
            }
        }

        @Override
        public void onDisconnect() {
            EventPack eventPack = new EventPack();
            eventPack.put("event", "onDisconnect");
            MiniApp miniApp = mMiniApp;
            if (miniApp != null) {
                JsView jsView = miniApp.getJsView();
                if (jsView != null) {
                    jsView.emitEvent("VoiceConnectEvent", eventPack);
                }
            }
            VoiceConnectClient.VoiceConnectCallback voiceConnectCallback = mHookCallback;
            if (voiceConnectCallback != null) {
                voiceConnectCallback.onDisconnect();
            }
        }

        // Emits an event to scripts only when both its key and its applet name match the current
        // app. For example, with a current app whose toString is K and whose name is N, an event
        // keyed K for N is emitted, while one keyed K for another name is dropped. The hook sees
        // every event regardless, and the method always returns null.
        @Override
        public String onEvent(int event, String eventData, String appletName, String key) {
            MiniApp miniApp = mMiniApp;
            MiniAppInfo miniAppInfo;
            String appName;
            if (miniApp != null && (miniAppInfo = miniApp.getAppInfo()) != null) {
                appName = miniAppInfo.getAppName();
            } else {
                appName = null;
            }
            // The key is the app object's toString, the same string that registerEvent stores
            // through String.valueOf when an app is current, so keys the client sends back can be
            // matched.
            String miniAppKey = miniApp != null ? miniApp.toString() : null;
            // Only the current mini app receives events addressed to its key and name
            boolean sameKey = key == null ? miniAppKey == null : key.equals(miniAppKey);
            if (sameKey) {
                boolean sameApp = appName == null ? appletName == null : appName.equals(appletName);
                if (sameApp) {
                    EventPack eventPack = new EventPack();
                    eventPack.put("event", event);
                    eventPack.put("eventData", eventData);
                    MiniApp current = mMiniApp;
                    if (current != null) {
                        JsView jsView = current.getJsView();
                        if (jsView != null) {
                            jsView.emitEvent("VoiceConnectEvent", eventPack);
                        }
                    }
                }
            }
            VoiceConnectClient.VoiceConnectCallback voiceConnectCallback = mHookCallback;
            if (voiceConnectCallback != null) {
                voiceConnectCallback.onEvent(event, eventData, appletName, key);
            }
            return null;
        }

        @Override
        public void onPcmData(String key, byte[] data, int offset, int length) {
            // Raw audio is not passed to scripts; only the hook callback receives it, as the slice
            // of the buffer given by offset and length.
            VoiceConnectClient.VoiceConnectCallback voiceConnectCallback = mHookCallback;
            if (voiceConnectCallback != null) {
                voiceConnectCallback.onPcmData(key, data, offset, length);
            }
        }
    };

    /**
     * The callback is set before connect is called, so callbacks raised by the connection attempt
     * already find it.
     */
    @JavascriptInterface
    public final void connect() {
        VoiceConnectClient.Companion companion = VoiceConnectClient.Companion;
        companion.getINSTANCE().setVoiceConnectCallback(mVoiceConnectCallback);
        companion.getINSTANCE().connect(mApplication);
    }

    /**
     * Only detaches the relaying callback. The connection itself is closed by forceDisconnect,
     * which scripts cannot reach because it lacks the JavascriptInterface annotation.
     */
    @JavascriptInterface
    public final void disconnect() {
        VoiceConnectClient.Companion.getINSTANCE().setVoiceConnectCallback(null);
    }

    public final void forceDisconnect() {
        VoiceConnectClient.Companion.getINSTANCE().disconnect(mApplication);
    }

    @JavascriptInterface
    public final boolean isConnected() {
        return VoiceConnectClient.Companion.getINSTANCE().isConnected();
    }

    /**
     * Lets a script send an event to the host server and returns the server's reply, or null when
     * no server is set.
     */
    @JavascriptInterface
    public final String onEvent(int event, String eventData, String pkg, String appName, String key) {
        IVoiceConnectServer server = this.mServer;
        return server != null ? server.onEvent(event, eventData, pkg, appName, key) : null;
    }

    @JavascriptInterface
    public final void setMicFocus(String pkg, String key) {
        IVoiceConnectServer server = this.mServer;
        if (server != null) {
            server.setMicFocus(pkg, key);
        }
    }

    /**
     * Builds a registration stamped with the current app's name and key and this package name,
     * records it under the current app and sends it to the client, returning the client's result.
     * With no current app, String.valueOf turns the key into the string "null" and the set is
     * stored under a null map key.
     */
    @JavascriptInterface
    public final int registerEvent(int eventType, String params, String callback) {
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.setMEvent(eventType);
        registerInfo.setMSkillName(callback);
        registerInfo.setMAppletName(getAppName());
        registerInfo.setMParams(params);
        registerInfo.setMKey(String.valueOf(mMiniApp));
        registerInfo.setMPkgName(mApplication.getPackageName());
        HashSet<RegisterInfo> set = mRegisterMap.get(mMiniApp);
        if (set == null) {
            set = new HashSet<>();
            mRegisterMap.put(mMiniApp, set);
        }
        set.add(registerInfo);
        return VoiceConnectClient.Companion.getINSTANCE().registerEvent(registerInfo.getMEvent(), registerInfo.getMParams(), registerInfo.getMSkillName(),
                registerInfo.getMAppletName(), registerInfo.getMKey());
    }

    /**
     * Serialises the server's registrations into a JSON array of objects with packageName,
     * appletName, event, key, params and skillName; returns null when there is no server, no list,
     * or building the JSON fails.
     */
    @JavascriptInterface
    public final String getRegisterList() {
        IVoiceConnectServer server = this.mServer;
        List<RegisterInfo> list = server != null ? server.getRegisterList() : null;
        if (list == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (RegisterInfo registerInfo : list) {
                JSONObject json = new JSONObject();
                json.put("packageName", registerInfo.getMPkgName());
                json.put("appletName", registerInfo.getMAppletName());
                json.put("event", registerInfo.getMEvent());
                json.put("key", registerInfo.getMKey());
                json.put("params", registerInfo.getMParams());
                json.put("skillName", registerInfo.getMSkillName());
                jsonArray.put(json);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors registerEvent: the same fields are rebuilt so the record can be removed from the
     * current app's set, then the client is asked to unregister and its result is returned.
     */
    @JavascriptInterface
    public final int unregisterEvent(int eventType, String params, String callback) {
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.setMEvent(eventType);
        registerInfo.setMSkillName(callback);
        registerInfo.setMAppletName(getAppName());
        registerInfo.setMParams(params);
        registerInfo.setMKey(String.valueOf(mMiniApp));
        registerInfo.setMPkgName(mApplication.getPackageName());
        HashSet<RegisterInfo> set = mRegisterMap.get(mMiniApp);
        if (set == null) {
            set = new HashSet<>();
            mRegisterMap.put(mMiniApp, set);
        }
        set.remove(registerInfo);
        return VoiceConnectClient.Companion.getINSTANCE().unregisterEvent(registerInfo.getMEvent(), registerInfo.getMParams(), registerInfo.getMSkillName(),
                registerInfo.getMAppletName(), registerInfo.getMKey());
    }

    /**
     * Drops every record of a released app. They are withdrawn from the client only when that app
     * is current, because setMiniApp already withdrew the registrations of any app it switched
     * away from.
     */
    public final void onMiniAppRelease(MiniApp miniApp) {
        HashSet<RegisterInfo> unregisterSet = mRegisterMap.remove(miniApp);
        if (unregisterSet != null) {
            if (miniApp == null ? mMiniApp == null : miniApp.equals(mMiniApp)) {
                // Clearing the current app means later callbacks and new registrations no longer
                // use the released app.
                mMiniApp = null;
                unRegisterList(unregisterSet);
            }
        }
    }

    public final void onStart() {
        mStoppedApp = null;
        VoiceConnectClient.Companion.getINSTANCE().onStart();
    }

    public final void onStop() {
        // Going to the background remembers the current app in mStoppedApp, which onStart clears,
        // and withdraws its registrations through setMiniApp(null) before the client is told to
        // stop.
        mStoppedApp = mMiniApp;
        setMiniApp(null);
        VoiceConnectClient.Companion.getINSTANCE().onStop();
    }

    /**
     * Does nothing when the same app (by equals) is passed. Otherwise the old app's registrations
     * are withdrawn before mMiniApp changes and the new app's are replayed afterwards, so
     * getAppName and the event filter already see the new app.
     */
    public final void setMiniApp(MiniApp miniApp) {
        MiniApp current = mMiniApp;
        if (current == null ? miniApp == null : current.equals(miniApp)) {
            return;
        }
        if (current != null) {
            HashSet<RegisterInfo> unregisterSet = mRegisterMap.get(current);
            if (unregisterSet != null) {
                unRegisterList(unregisterSet);
            }
        }
        mMiniApp = miniApp;
        if (miniApp != null) {
            HashSet<RegisterInfo> registerSet = mRegisterMap.get(miniApp);
            if (registerSet != null) {
                registerList(registerSet);
            }
        }
    }

    @JavascriptInterface
    public final String getClientList() {
        IVoiceConnectServer server = this.mServer;
        Set<String> list = server != null ? server.getClientList() : null;
        return new JSONArray(list).toString();
    }

    @JavascriptInterface
    public final void getParams(String params) throws RemoteException {
        VoiceConnectClient.Companion.getINSTANCE().getParams(params, getAppName(), getMiniAppKey());
    }

    @JavascriptInterface
    public final void setParams(String params) throws RemoteException {
        VoiceConnectClient.Companion.getINSTANCE().setParams(params, getAppName(), getMiniAppKey());
    }

    @JavascriptInterface
    public final void playTts(String text) throws RemoteException {
        VoiceConnectClient.Companion.getINSTANCE().playTts(text, getAppName(), getMiniAppKey());
    }

    @JavascriptInterface
    public final void skillFeedback(String command, String result) {
        VoiceConnectClient.Companion.getINSTANCE().intentFeedback(command, result);
    }

    @JavascriptInterface
    public final void commandFeedback(String command, String result) {
        VoiceConnectClient.Companion.getINSTANCE().intentFeedback(command, result);
    }

    public final void setVoiceConnectServer(IVoiceConnectServer server) {
        mServer = server;
    }

    /**
     * Each overload exposes this bridge to scripts as jVoiceConnectBridge on a different kind of
     * script host.
     */
    public final void addBridge(MiniApp miniApp) {
        miniApp.addJavascriptInterface(this, "jVoiceConnectBridge");
    }

    public final void addBridge(JSViewParent jsViewParent) {
        jsViewParent.addJavascriptInterface(this, "jVoiceConnectBridge");
    }

    public final void addBridge(MainPageProxy mainPageProxy) {
        mainPageProxy.addJavascriptInterface(this, "jVoiceConnectBridge");
    }

    public final void addBridge(JsView jsView) {
        jsView.addJavascriptInterface(this, "jVoiceConnectBridge");
    }

    /**
     * Replaces any earlier hook; passing null stops callbacks from being passed on to it.
     */
    public final void hookCallback(VoiceConnectClient.VoiceConnectCallback callback) {
        mHookCallback = callback;
    }

    /**
     * Name of the current app, or null when there is no app or it has no info; used as the applet
     * name in registrations and requests.
     */
    private String getAppName() {
        MiniApp miniApp = mMiniApp;
        MiniAppInfo miniAppInfo;
        if (miniApp != null && (miniAppInfo = miniApp.getAppInfo()) != null) {
            return miniAppInfo.getAppName();
        }
        return null;
    }

    /**
     * Key of the current app, its toString, which the callback compares with the key of each
     * incoming event.
     */
    private String getMiniAppKey() {
        MiniApp miniApp = mMiniApp;
        return miniApp != null ? miniApp.toString() : null;
    }

}
