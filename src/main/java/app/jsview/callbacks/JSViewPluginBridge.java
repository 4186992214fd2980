/*
 * Gives plugins access to one JSViewItem through the plugin base interface. Calls go to one of
 * three places: static JsView functions, the item's JsView from getJsView() (skipped with a logged
 * warning when null), or the mini app's JsView through mMiniApp without that check. Registered
 * listeners live in maps owned by the item. Net state entries are walked by JSViewItemTaskRunnable
 * on each network change, and hole style entries hold ack listeners until they are recycled.
 * Screenshot and SDK download callbacks are wrapped in forwarders that tolerate a null plugin
 * callback.
 */
package app.jsview.callbacks;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.solvetra.jsview.AckEventListener;
import com.solvetra.jsview.EventPack;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.shared_defined.AckEventDefine;
import com.solvetra.pluginbase.PluginBaseInterface;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.util.DebugDevOption;
import com.pelravo.js_view_app.util.JSViewSDKInfo;
import com.pelravo.js_view_app.util.MD5Util;
import com.pelravo.js_view_app.view.JSViewItem;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import util.CommonUtils;

public final class JSViewPluginBridge implements PluginBaseInterface {
    /**
     * The item that every call acts on; its fields are read on each call rather than copied.
     */
    public final JSViewItem item;

    public JSViewPluginBridge(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public final void addDebugFlag(String name, String value) {
        // Debug flags, trace headers, cache size and revision checks are static JsView calls and
        // do not go through this item's view.
        JsView.addDebugFlag(name, value);
    }

    @Override
    public final void addFont(String uri, Typeface fontFace) {
        // This is the pattern for every view call here: when the item has no JsView, the call is
        // dropped and only a warning is logged.
        JsView jsView = this.item.getJsView();
        if (jsView == null) {
            SentryLogcatAdapter.w("JSViewItem", "addFont: jsView is null");
        } else {
            jsView.addFont(uri, fontFace);
        }
    }

    @Override
    public final void addJsvBridge(String name, Object obj) {
        CommonUtils.logDebug("addJsvBridge, name:", name, "JSViewItem");
        // Reaches the JsView through the mini app, unlike the null-checked getJsView() paths, and
        // registers obj under name as a dynamic JavaScript interface.
        this.item.mMiniApp.getJsView().addDynamicJavascriptInterface(obj, name);
    }

    @Override
    public final void addKeysMapping(String config) {
        JsView jsView = this.item.getJsView();
        if (jsView == null) {
            SentryLogcatAdapter.w("JSViewItem", "addKeysMapping: jsView is null");
        } else {
            jsView.addKeysMapping(config);
        }
    }

    @Override
    public final void appendNetTraceHeader(String key, String value) {
        JsView.appendNetTraceHeader(key, value);
    }

    @Override
    public final void applyEmojiFont(Typeface fontFace) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.applyEmojiFont(fontFace);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "applyEmojiFont: jsView is null");
        }
    }

    @Override
    public final boolean checkSignKey(String keyDef) {
        // A null or empty key, or a missing or empty signature list, returns false. Otherwise the
        // match is exact and case sensitive: for signatures ["a1", "b2"], the key "b2" returns
        // true and "B2" returns false.
        if (keyDef != null && !keyDef.isEmpty()) {
            ArrayList<String> miniAppSignature = this.item.getMiniAppSignature();
            if (miniAppSignature != null && !miniAppSignature.isEmpty()) {
                for (int i = 0; i < miniAppSignature.size(); i++) {
                    if (keyDef.equals(miniAppSignature.get(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void clearDebugFlags() {
        JsView.clearDebugFlags();
    }

    @Override
    public final void closeView() {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.closeView();
        } else {
            SentryLogcatAdapter.w("JSViewItem", "closeView: jsView is null");
        }
    }

    @Override
    public final void configDiskCacheMaxSize(long maxSize) {
        JsView.configDiskCacheMaxSize(maxSize);
    }

    @Override
    public final void disableConsoleRecord() {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.disableConsoleRecord();
        } else {
            SentryLogcatAdapter.w("JSViewItem", "disableConsoleRecord: jsView is null");
        }
    }

    @Override
    public final void emitEvent(String channelId, String message) {
        EventPack eventPack = new EventPack();
        // The message is wrapped in an event pack under the key "param" and emitted on the given
        // channel.
        eventPack.put("param", message);
        this.item.mMiniApp.getJsView().emitEvent(channelId, eventPack);
    }

    @Override
    public final void enableConsoleRecord(int maxConsoleHistory) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.enableConsoleRecord(maxConsoleHistory);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "enableConsoleRecord: jsView is null");
        }
    }

    @Override
    public final void evaluateJsFunction(String function, String param) {
        Log.d("JSViewItem", "evaluateJsv, callback:" + function + ", param:" + param);
        // Escape the parameter so it stays inside the single-quoted JS string literal
        String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // For function cb and param it's, the script becomes cb('it\'s'); a null param gives
        // cb('null').
        this.item.mMiniApp.getJsView().evaluateJavascript(function + "('" + escaped + "')");
    }

    @Override
    public final String getEnvironment() {
        return "jsview";
    }

    @Override
    public final String getEthMac() {
        return this.item.mJsvRuntimeBridge.getWireMac();
    }

    @Override
    public final Object getExternalObject(final String name) {
        return JSViewApp.getInstance().getExternalObject(name);
    }

    @Override
    public final String getMarketCode() {
        // The SDK's numeric market code is returned as its decimal string.
        return String.valueOf(JSViewSDKInfo.getInstance().getMarketCode());
    }

    @Override
    public final Bundle getMiniAppConfig() {
        // Returns the bundle that AppConfigRunnable stores when the config first arrives.
        return this.item.mAppConfig;
    }

    @Override
    public final String getMiniAppUrl() {
        return this.item.mMiniApp.getParams().getBaseUrl();
    }

    @Override
    public final String getRecordedConsole() {
        final JsView jsView = this.item.getJsView();
        if (jsView != null) {
            return jsView.getRecordedConsole();
        }
        // With no view, the caller gets null rather than an empty string.
        SentryLogcatAdapter.w("JSViewItem", "getRecordedConsole: jsView is null");
        return null;
    }

    @Override
    public final String getReferrer() {
        // Joins the mini app name and the MD5 of the params URL with a bar, as name|digest.
        return this.item.getMiniAppName() + "|" + MD5Util.getStringMd5(this.item.mMiniApp.getParams().getUrl());
    }

    @Override
    public final FrameLayout getRootView(final boolean isMiniApp) {
        // true returns the background container and false returns the front container.
        return isMiniApp ? this.item.mBackgroundContainer : this.item.mFrontContainer;
    }

    @Override
    public final String getUUID() {
        return this.item.mJsvRuntimeBridge.getUUID();
    }

    @Override
    public final String getWifiMac() {
        return this.item.mJsvRuntimeBridge.getWifiMac();
    }

    @Override
    public final boolean isDebugMode() {
        return DebugDevOption.isDebugMode();
    }

    @Override
    public final boolean isRevisionReady(final String revision) {
        return JsView.isRevisionReady(revision);
    }

    @Override
    public final boolean isUseTexture() {
        return this.item.mUseTexture;
    }

    @Override
    public final void preDownloadSdk(final String sdkId, final PluginBaseInterface.SdkReadyCallback callback) {
        // Uses the application context of the item's context. Progress, failure and ready events
        // reach the plugin through SdkReadyForwarder, which ignores them when callback is null.
        JsView.preDownloadSdk(this.item.getContext().getApplicationContext(), sdkId, new SdkReadyForwarder(callback));
    }

    @Override
    public final void registerHoleStyleChange(final String listenerName, final Method holeStyleChangeListener, final Object caller) {
        // Unregistering first recycles any listener already held under this name, so a repeated
        // name replaces its ack listener rather than adding a second one.
        unregisterHoleStyleChange(listenerName);
        JSViewItem jSViewItem = this.item;
        // Listens for shared view layout ack events in the view category. The returned listener is
        // kept under the name so that unregisterHoleStyleChange can recycle it.
        AckEventListener listenerToAckEvent = jSViewItem.mMiniApp.getJsView().listenerToAckEvent(AckEventDefine.CATEGORY_VIEW, AckEventDefine.TYPE_SHARED_VIEW_LAYOUT, listenerName, new RevisionRecord(listenerName, holeStyleChangeListener, caller));
        jSViewItem.mAckEventMap.put(listenerName, listenerToAckEvent);
    }

    @Override
    public final void registerMiniAppReleaseListener(String listenerName, Method miniAppReleaseListener, Object caller) {
        Log.d("JSViewItem", "registerMiniAppReleaseListener:" + listenerName);
        // Stores the method and caller under the same "listener" and "object" keys that net state
        // entries use.
        HashMap hashMap = new HashMap();
        hashMap.put("listener", miniAppReleaseListener);
        hashMap.put("object", caller);
        this.item.mMiniAppReleaseListenerMap.put(listenerName, hashMap);
    }

    @Override
    public final void registerNetStateChange(String listenerName, Method netStateChangeListener, Object caller) {
        // This entry shape is what JSViewItemTaskRunnable reads: "listener" holds the Method,
        // which is invoked on "object" with 1 or 0 on each network change.
        HashMap hashMap = new HashMap();
        hashMap.put("listener", netStateChangeListener);
        hashMap.put("object", caller);
        this.item.mNetStateListenerMap.put(listenerName, hashMap);
    }

    @Override
    public final void registerPluginInstance(final String name, final Object obj) {
        if (this.item.getJsView() != null) {
            this.item.getJsView().registerPluginInstance(name, obj);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "registerPluginInstance: jsview is null");
        }
    }

    @Override
    public final void releaseFocus() {
        this.item.mMiniApp.getJsView().requestFocus();
    }

    @Override
    public final void reload() {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.reload();
        } else {
            SentryLogcatAdapter.w("JSViewItem", "reload: jsView is null");
        }
    }

    @Override
    public final void saveRecordedConsole(final String records) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.saveRecordedConsole(records);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "saveRecordedConsole: jsView is null");
        }
    }

    @Override
    public final void screenShot(PluginBaseInterface.ScreenShotCallback callback) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            // The plugin callback is wrapped, so a null callback simply drops the result.
            jsView.screenShot(new ScreenShotForwarder(callback));
        } else {
            SentryLogcatAdapter.w("JSViewItem", "screenShot: jsView is null");
        }
    }

    @Override
    public final void unregisterHoleStyleChange(final String listenerName) {
        // An unknown name does nothing; a found listener is recycled before its entry is removed.
        AckEventListener ackEventListener = (AckEventListener) this.item.mAckEventMap.get(listenerName);
        if (ackEventListener != null) {
            ackEventListener.recycle();
            this.item.mAckEventMap.remove(listenerName);
        }
    }

    @Override
    public final void unregisterMiniAppReleaseListener(final String listenerName) {
        this.item.mMiniAppReleaseListenerMap.remove(listenerName);
    }

    @Override
    public final void unregisterNetStateChange(String listenerName) {
        this.item.mNetStateListenerMap.remove(listenerName);
    }
}
