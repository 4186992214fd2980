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
    public final JSViewItem item;

    public JSViewPluginBridge(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public final void addDebugFlag(String str, String str2) {
        JsView.addDebugFlag(str, str2);
    }

    @Override
    public final void addFont(String str, Typeface typeface) {
        JsView jsView = this.item.getJsView();
        if (jsView == null) {
            SentryLogcatAdapter.w("JSViewItem", "addFont: jsView is null");
        } else {
            jsView.addFont(str, typeface);
        }
    }

    @Override
    public final void addJsvBridge(String str, Object obj) {
        CommonUtils.logDebug("addJsvBridge, name:", str, "JSViewItem");
        this.item.mMiniApp.getJsView().addDynamicJavascriptInterface(obj, str);
    }

    @Override
    public final void addKeysMapping(String str) {
        JsView jsView = this.item.getJsView();
        if (jsView == null) {
            SentryLogcatAdapter.w("JSViewItem", "addKeysMapping: jsView is null");
        } else {
            jsView.addKeysMapping(str);
        }
    }

    @Override
    public final void appendNetTraceHeader(String str, String str2) {
        JsView.appendNetTraceHeader(str, str2);
    }

    @Override
    public final void applyEmojiFont(Typeface typeface) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.applyEmojiFont(typeface);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "applyEmojiFont: jsView is null");
        }
    }

    @Override
    public final boolean checkSignKey(String str) {
        if (str != null && !str.isEmpty()) {
            ArrayList<String> miniAppSignature = this.item.getMiniAppSignature();
            if (miniAppSignature != null && !miniAppSignature.isEmpty()) {
                for (int i = 0; i < miniAppSignature.size(); i++) {
                    if (str.equals(miniAppSignature.get(i))) {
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
    public final void configDiskCacheMaxSize(long j) {
        JsView.configDiskCacheMaxSize(j);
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
    public final void emitEvent(String str, String str2) {
        EventPack eventPack = new EventPack();
        eventPack.put("param", str2);
        this.item.mMiniApp.getJsView().emitEvent(str, eventPack);
    }

    @Override
    public final void enableConsoleRecord(int i) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.enableConsoleRecord(i);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "enableConsoleRecord: jsView is null");
        }
    }

    @Override
    public final void evaluateJsFunction(String str, String str2) {
        Log.d("JSViewItem", "evaluateJsv, callback:" + str + ", param:" + str2);
        // Escape the parameter so it stays inside the single-quoted JS string literal
        String escaped = str2 == null ? null : str2.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        this.item.mMiniApp.getJsView().evaluateJavascript(str + "('" + escaped + "')");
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
    public final Object getExternalObject(final String str) {
        return JSViewApp.getInstance().getExternalObject(str);
    }

    @Override
    public final String getMarketCode() {
        return String.valueOf(JSViewSDKInfo.getInstance().getMarketCode());
    }

    @Override
    public final Bundle getMiniAppConfig() {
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
        SentryLogcatAdapter.w("JSViewItem", "getRecordedConsole: jsView is null");
        return null;
    }

    @Override
    public final String getReferrer() {
        return this.item.getMiniAppName() + "|" + MD5Util.getStringMd5(this.item.mMiniApp.getParams().getUrl());
    }

    @Override
    public final FrameLayout getRootView(final boolean z) {
        return z ? this.item.mBackgroundContainer : this.item.mFrontContainer;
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
    public final boolean isRevisionReady(final String str) {
        return JsView.isRevisionReady(str);
    }

    @Override
    public final boolean isUseTexture() {
        return this.item.mUseTexture;
    }

    @Override
    public final void preDownloadSdk(final String str, final PluginBaseInterface.SdkReadyCallback sdkReadyCallback) {
        JsView.preDownloadSdk(this.item.getContext().getApplicationContext(), str, new SdkReadyForwarder(sdkReadyCallback));
    }

    @Override
    public final void registerHoleStyleChange(final String str, final Method method, final Object obj) {
        unregisterHoleStyleChange(str);
        JSViewItem jSViewItem = this.item;
        AckEventListener listenerToAckEvent = jSViewItem.mMiniApp.getJsView().listenerToAckEvent(AckEventDefine.CATEGORY_VIEW, AckEventDefine.TYPE_SHARED_VIEW_LAYOUT, str, new RevisionRecord(str, method, obj));
        jSViewItem.mAckEventMap.put(str, listenerToAckEvent);
    }

    @Override
    public final void registerMiniAppReleaseListener(String str, Method method, Object obj) {
        Log.d("JSViewItem", "registerMiniAppReleaseListener:" + str);
        HashMap hashMap = new HashMap();
        hashMap.put("listener", method);
        hashMap.put("object", obj);
        this.item.mMiniAppReleaseListenerMap.put(str, hashMap);
    }

    @Override
    public final void registerNetStateChange(String str, Method method, Object obj) {
        HashMap hashMap = new HashMap();
        hashMap.put("listener", method);
        hashMap.put("object", obj);
        this.item.mNetStateListenerMap.put(str, hashMap);
    }

    @Override
    public final void registerPluginInstance(final String str, final Object obj) {
        if (this.item.getJsView() != null) {
            this.item.getJsView().registerPluginInstance(str, obj);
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
    public final void saveRecordedConsole(final String str) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.saveRecordedConsole(str);
        } else {
            SentryLogcatAdapter.w("JSViewItem", "saveRecordedConsole: jsView is null");
        }
    }

    @Override
    public final void screenShot(PluginBaseInterface.ScreenShotCallback screenShotCallback) {
        JsView jsView = this.item.getJsView();
        if (jsView != null) {
            jsView.screenShot(new ScreenShotForwarder(screenShotCallback));
        } else {
            SentryLogcatAdapter.w("JSViewItem", "screenShot: jsView is null");
        }
    }

    @Override
    public final void unregisterHoleStyleChange(final String str) {
        AckEventListener ackEventListener = (AckEventListener) this.item.mAckEventMap.get(str);
        if (ackEventListener != null) {
            ackEventListener.recycle();
            this.item.mAckEventMap.remove(str);
        }
    }

    @Override
    public final void unregisterMiniAppReleaseListener(final String str) {
        this.item.mMiniAppReleaseListenerMap.remove(str);
    }

    @Override
    public final void unregisterNetStateChange(String str) {
        this.item.mNetStateListenerMap.remove(str);
    }
}
