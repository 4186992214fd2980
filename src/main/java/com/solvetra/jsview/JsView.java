/*
 * Hosts a JavaScript-driven view on top of a loadable core. Static methods set up and load cores
 * through the shared PluginManager instance, which holds the config store, the slot manager, the
 * loader's task queue, pending tasks and the authority. Each view binds to one CoreSlot and one
 * JsViewCoreProxy, and most instance methods pass straight through to that proxy. requestSdk has
 * to create the slot for a version before a JsView for that version is built, because the
 * constructor throws without it. Setup queued by specificJsViewCoreInfo runs at the start of the
 * next requestSdk, and attaching to or detaching from a window registers or unregisters the view's
 * network listener and its authority entry.
 */
package com.solvetra.jsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvetra.jsview.common_tools.NetConnectionHelper;

import util.CommonUtils;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.List;

public class JsView extends FrameLayout {

    private static final String TAG = "JsView";

    public static final int HOST_DNS_TYPE_REPAIR_DOMAIN = 1;
    public static final int HOST_DNS_TYPE_PROXY_DOMAIN = 2;
    public static final int INVALID_CORE_REVISION = -1;
    public static final String JSVIEW_CODEREVISION = "2524";

    /**
     * Set only by configEngineVersion when the parsed revision is positive. While null, requestSdk
     * chooses a core by itself, and the deprecated constructor falls back to the first managed
     * slot.
     */
    private static String sRequestedCoreRevisionWithBranch;

    /**
     * Starts empty and is set by warmUp, warmLoad, loadUrl or loadUrl2. warmLoad treats a
     * non-empty value as an app URL that is already in place.
     */
    private String mAppUrl = "";
    private String mEngineUrl = "";

    /**
     * Non-null only while the view is attached; the same object has to be passed to unregister on
     * detach.
     */
    private Runnable mNetChangeCallback = null;

    private JsViewCoreProxy mJsViewCoreProxy = null;
    private CoreSlot mCoreSlot = null;

    /**
     * Static entry points that reach private instance methods, so outside code can set fonts on a
     * given view.
     */
    public static void setViewFont(JsView view, String font, Typeface font_face) {
        view.addFontToCore(font, font_face);
    }

    public static void setViewEmojiFont(JsView view, Typeface emojiFontFace) {
        view.setEmojiFont(emojiFontFace);
    }

    /**
     * Pushes the current link type and connection state to the view's core again.
     */
    public static void notifyNetChanged(JsView view) {
        view.refreshNetStatus();
    }

    public static void setCoreDownloadHostDns(Context context, String jsViewVer, int type,
                                              String[] dnsConf) {
        // Calls init with the context before reaching the loader, as requestSdk does.
        PluginManager.instance.init(context);
        PluginManager.instance.getLoader().getTaskQueue().putHostDns(jsViewVer, type, dnsConf);
    }

    public static void addCoreDownloadHostDns(Context ctx, String repair, String proxy) {
        // Only logs; both addresses are ignored.
        Log.e(TAG, "ERROR: Deprecated API addCoreDownloadHostDns");
    }

    public static void addDebugFlag(String flag, String dirPath) {
        PluginManager.instance.getLoader().getTaskQueue().addDebugFlag(flag, dirPath);
    }

    public static void clearDebugFlags() {
        PluginManager.instance.getLoader().getTaskQueue().clearDebugFlags();
    }

    public static void setLocalAuthorityData(String data) {
        PluginManager.instance.setLocalAuthorityData(data);
    }

    public static String getPackageAuthExtraInfo() {
        AuthorityManager authority = PluginManager.instance.getAuthority();
        return authority != null ? authority.getLocalInfo() : null;
    }

    /**
     * The app key URL goes to the one-argument overload, and the core directory changes only for a
     * non-empty coreDirUrl.
     */
    public static void changeCoreUpdateUrl(String appKeyUrl, String coreDirUrl) {
        changeCoreUpdateUrl(appKeyUrl);
        if (coreDirUrl != null && !coreDirUrl.isEmpty()) {
            PluginManager.instance.setCoreDir(coreDirUrl);
        }
    }

    /**
     * Clears the BI server to null and sets the update, authority and log endpoints to empty
     * strings, then forces authorization on.
     */
    public static void enableIntraNetMode() {
        Log.d(TAG, "enableIntraNetMode...");
        JsView.setBiServer(null);
        JsView.changeCoreUpdateUrl("");
        JsView.changeAuthorityServer("");
        JsView.changeLogServer("");
        AuthorityManager.forceAuthorized = true;
    }

    public static void changeCoreUpdateUrl(String url) {
        // A non-null context means init has already run, so a URL set now may be too late for that
        // load; it is stored all the same.
        if (PluginManager.instance.getContext() != null) {
            Log.w(TAG, "Warning:(CoreUpdate) make sure call before requestSdk()");
        }
        PluginManager.instance.setUserData(url);
    }

    @Deprecated
    public static boolean configEngineVersion(String engineVer, String userData) {
        // Only the part before the first underscore is parsed. For example "2524_dev" parses 2524
        // and stores the whole "2524_dev". "0" changes nothing, and "abc" is only logged. The
        // method returns true in every case.
        try {
            String realRevision = engineVer.contains("_") ? engineVer.substring(0, engineVer.indexOf("_")) : engineVer;
            int coreRevision = Integer.parseInt(realRevision);
            if (coreRevision > 0) {
                sRequestedCoreRevisionWithBranch = engineVer;
                Log.d(TAG, "Request core revision change to " + sRequestedCoreRevisionWithBranch);
            }
        } catch (Exception ex) {
            Log.e(TAG, "invalid core revision:" + engineVer);
        }
        return true;
    }

    public static void setBiServer(String url) {
        // A null URL is passed through as-is; enableIntraNetMode depends on that.
        BlsReporter.setApiKey(url);
    }

    @Deprecated
    public static synchronized void setChannel(String ch) {
    }

    @Deprecated
    public static void disableBiLog() {
    }

    public static synchronized void preDownloadSdk(Context context, String coreVersion, JsViewReadyCallback callback) {
        PluginManager.instance.init(context);
        // Loads version info with the stored update URL and the callback; no slot is created here.
        PluginManager.instance.getLoader().loadInfo(coreVersion, PluginManager.instance.getUserData(), callback);
    }

    public static synchronized void setExternalClassLoader(ClassLoader classLoader) {
        PluginManager.instance.getLoader().setClassLoader(classLoader);
    }

    /**
     * @deprecated use specificJsViewCoreInfo() instead
     */
    @Deprecated
    public static void manualSetJsViewCoreInfo(Context ctx, long psize, int vc, String vn, String apnk, String channel) {
        // Always throws, so callers must use specificJsViewCoreInfo.
        throw new RuntimeException("Error: manualSetJsViewCoreInfo is deprecated, use specificJsViewCoreInfo() instead");
    }

    public static synchronized boolean isVersionDownloaded(Context ctx, String versionName) {
        if (versionName == null) {
            Log.e(TAG, "IsVersionDownloaded() got null");
            return false;
        }
        PluginManager.instance.init(ctx);
        // True only for an exact string match against the versions listed for this context; a null
        // list gives false.
        List<String> validRevisions = CoreSyncer.listCoreVersions(ctx);
        if (validRevisions != null) {
            for (String rev: validRevisions) {
                if (versionName.equals(rev)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized boolean isVersionLoaded(Context ctx, String versionName) {
        if (versionName == null) {
            Log.e(TAG, "IsVersionLoaded() got null");
            return false;
        }
        PluginManager.instance.init(ctx);
        // Being loaded is judged by the slot itself: there must be a slot for the version and it
        // must be ready, so a downloaded version with no slot gives false.
        CoreSlot slot = PluginManager.instance.getHandlerHolder().getSlot(versionName);
        if (slot != null) {
            return slot.isReady();
        }
        return false;
    }

    @Deprecated
    public static synchronized List<String> listValidRevisions(Context ctx) {
        if (ctx != null) {
            return CoreSyncer.listCoreVersions(ctx);
        }
        return null;
    }

    public static synchronized boolean isRevisionReady(String revision) {
        // The context stays null until PluginManager.instance.init has run, and this returns
        // false until then.
        Context ctx = PluginManager.instance.getContext();
        if (ctx != null) {
            return CoreSyncer.hasCoreRevision(ctx, revision);
        } else {
            Log.e(TAG, "Error: must call after requestSdk");
            return false;
        }
    }

    public static String getDefaultRevision() {
        synchronized (JsView.class) {
            // Before init the context is null, and the method returns null.
            if (PluginManager.instance.getContext() == null) {
                Log.e(TAG, "Error: must call after requestSdk");
                return null;
            }
            return PluginManager.instance.getLoader().getTaskQueue().getCurrentVersion();
        }
    }

    public static Class<?> getInternalClass(String logicName) {
        // Only the exact name "IC" maps to a class; any other name gives null.
        if (logicName.equals("IC")) {
            return InternalCommand.class;
        }
        return null;
    }

    /**
     * The core version argument is ignored.
     * @param ctx
     * @param coreVersion
     * @param compat
     */
    @Deprecated
    public static synchronized void requestSdk(Context ctx, String coreVersion, int compat) {
        requestSdk(ctx, compat);
    }

    /**
     * @param ctx The app's context.
     * @param compat
     */
    @Deprecated
    public static synchronized void requestSdk(Context ctx, int compat) {
        requestSdk(ctx, compat, null);
    }

    @Deprecated
    public static synchronized void requestSdk(Context ctx, int compat, JsViewReadyCallback callback) {
        // Passes the revision stored by configEngineVersion, which is null unless that was called
        // with a positive revision.
        requestSdk(ctx, sRequestedCoreRevisionWithBranch, compat, callback);
    }

    /**
     * @param ctx The app's context.
     * @param coreVersion jsview core revision, null to use the first managed or default core
     * @param compat
     * @param callback
     */
    public static synchronized void requestSdk(Context ctx, String coreVersion, int compat, JsViewReadyCallback callback) {
        PluginManager.instance.init(ctx);

        // The authority is created first, then the queued specificJsViewCoreInfo tasks are drained
        // in the order they were added, so the slots they create exist before the lookups below.
        PluginManager.instance.createAuthority();
        LinkedList<Runnable> pendingTasks = PluginManager.instance.getPendingTasks();
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }

        SlotManager handlerHolder = PluginManager.instance.getHandlerHolder();
        CoreSlot slot = null;
        // With no version given, the first managed slot wins and its ready version is used.
        // Without a slot, the task queue's current version is used. If that is null too, the
        // callback gets onVersionFailed with a null version and nothing loads.
        if (coreVersion == null) {
            slot = handlerHolder.getFirstSlot();
            if (slot == null) {
                String oldStyleRevision = PluginManager.instance.getLoader().getTaskQueue().getCurrentVersion();
                if (oldStyleRevision != null) {
                    Log.d(TAG, "use default embedded core");
                    coreVersion = oldStyleRevision;
                } else {
                    Log.e(TAG, "no default core");
                    if (callback != null) {
                        callback.onVersionFailed(coreVersion, "No SetVersion & No DefaultCore");
                    }
                    return;
                }
            } else {
                coreVersion = slot.getReadyVersion();
                Log.d(TAG, "use default debug core");
            }
        }
        // The slot is still null here when a version was passed in or came from the task queue. An
        // existing slot for it is reused, or else one is created, and a null from createSlot is
        // reported and ends the call.
        if (slot == null) {
            if (handlerHolder.hasSlot(coreVersion)) {
                slot = handlerHolder.getSlot(coreVersion);
            } else {
                slot = handlerHolder.createSlot(coreVersion);
                if (slot == null) {
                    if (callback != null) {
                        callback.onVersionFailed(coreVersion, "core slot created failed");
                    }
                    return;
                }
            }
        }
        Log.d(TAG, "Start to load core " + coreVersion);
        // Passes the update URL stored by changeCoreUpdateUrl and the config store converted to a
        // Bundle at this point, together with compat and the callback.
        slot.requestCore(coreVersion, PluginManager.instance.getUserData(), compat,
                PluginManager.instance.getConfigStore().toBundle(), callback);
    }

    /**
     * Queued and applied on the next requestSdk().
     * @param coreVer core versionName
     * @param appId appId
     * @param secret secret
     * @param confUrl Special config url.
     * @param paramUrl parameter url.
     * @param version app versionName.
     */
    public static void specificJsViewCoreInfo(String coreVer, String appId, String secret,
                                              String confUrl, String paramUrl, String version) {
        // The arguments are captured in a lambda and nothing runs until the next requestSdk drains
        // the queue.
        PluginManager.instance.getPendingTasks().addLast(
                () -> setupCoreVersion(coreVer, appId, secret, confUrl, paramUrl, version));
    }

    /**
     * Only the first setup for a version takes effect; if a slot already exists it is left
     * unchanged and the call only logs.
     */
    private static void setupCoreVersion(String coreVer, String appId, String secret,
                                         String confUrl, String paramUrl, String version) {
        SlotManager slotManager = PluginManager.instance.getHandlerHolder();
        if (!slotManager.hasSlot(coreVer)) {
            CoreSlot created = slotManager.createSlot(coreVer);
            if (created != null) {
                created.specifyCore(coreVer, appId, secret,
                        confUrl, paramUrl, version);
            } else {
                Log.e(TAG, "core slot created failed for " + coreVer);
            }
        } else {
            CommonUtils.logDebug("already set this version=", coreVer, TAG);
        }
    }

    @Deprecated
    public JsView(Context ctx, JsViewOnRuntimeException exceptionListener) {
        // Uses the revision stored by configEngineVersion, which may be null, and null leads to
        // the first managed slot.
        this(ctx, sRequestedCoreRevisionWithBranch, exceptionListener);
    }

    /**
     * Your optional callback for core exceptions and fatal errors.
     */
    public interface JsViewOnRuntimeException {
        void onCoreFatalException(Bundle data);
        void onJsModuleLoadFailed(Bundle data);
        void onJsException(Bundle data);
    }

    /**
     * Optional callback for the result of core requesting.
     */
    public static class JsViewReadyCallback {
        public static final int CORE_NO_READY = 0;
        public static final int CORE_SYNCED = 1;
        public static final int CORE_DEX_LOADED = 2;
        public static final int CORE_SO_LOADED = 3;
        public static final int SUGGEST_NOTHING = 0;
        public static final int SUGGEST_NEW_PROCESS = 1;

        public void onDownloadProgress(String profile, int percent, int downloadLen, int speed,
                                       int progress, String tm) {
        }
        public void onVersionReady(String ver, int status, int flags) {
        }
        public void onVersionFailed(String ver, String base64reason) {
        }
    }

    /**
     * Create JsView with optional callbacks.
     * @param context your Activity if at all.
     * @param coreVersion check core name for details.
     * @param listener See the callback.
     */
    public JsView(Context context, String coreVersion, JsViewOnRuntimeException listener) {
        this(context, coreVersion, null, listener);
    }

    /**
     * Create JsView with optional callbacks.
     * @param context your Activity if at all.
     * @param coreVersion see coreName.
     * @param attributeSet Android attr set.
     * @param listener See the callback.
     */
    public JsView(Context context, String coreVersion, AttributeSet attributeSet, JsViewOnRuntimeException listener) {
        this(context, coreVersion, attributeSet, null, listener);
    }

    /**
     * Create JsView with optional callbacks.
     * @param context your Activity if at all.
     * @param coreVersion jsview core revision
     * @param attributeSet Android attr set.
     * @param ownerActivity your Activity if at all.
     * @param listener See the callback.
     */
    private JsView(Context context, String coreVersion, AttributeSet attributeSet, Activity ownerActivity,
                  JsViewOnRuntimeException listener) {
        super(context, attributeSet);
        // Descendants get focus only if this view does not take it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        setClickable(true);

        // An explicit owner Activity wins over the context. The public constructors all pass null,
        // so the Activity comes from the context when the context is one.
        Activity activity = ownerActivity;
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }

        // With no version given, the view binds to the first managed slot's version.
        if (coreVersion == null) {
            coreVersion = PluginManager.instance.getHandlerHolder().getFirstSlot().getVersion();
            CommonUtils.logDebug("found coreVersion not set, use first managed core=", coreVersion, TAG);
        }
        mCoreSlot = PluginManager.instance.getHandlerHolder().getSlot(coreVersion);
        // No slot for the version means requestSdk or specificJsViewCoreInfo never ran for it, so
        // construction fails here.
        if (mCoreSlot == null) {
            throw new RuntimeException(CommonUtils.concat("Need request SDK before new JsView() of core=", coreVersion));
        }
        // The proxy is created before anything else uses mJsViewCoreProxy. A device-info bridge is
        // then exposed to scripts as "jDeviceInfo", and the current network state is pushed once.
        mJsViewCoreProxy = mCoreSlot.createView(context, this, attributeSet, activity, listener);
        mJsViewCoreProxy.addJavascriptInterface(new DeviceInfoBridge(context), "jDeviceInfo");
        updateNetStatus();
    }

    /**
     * Optional config.
     * @param heapSize heap size
     */
    public static void setV8MaxHeapSize(int heapSize) {
        PluginManager.instance.getConfigStore().setV8MaxHeapSize(heapSize);
    }

    /**
     * Optional config.
     * @param minInitSize mini heap size
     */
    public static void setV8InitialHeapSize(int minInitSize) {
        PluginManager.instance.getConfigStore().setV8InitialHeapSize(minInitSize);
    }

    /**
     * Optional config.
     * @param maxSize max file size
     */
    public static void configDiskCacheMaxSize(long maxSize) {
        PluginManager.instance.getConfigStore().setLruCacheSize(maxSize);
    }

    /**
     * Optional config.
     * @param percent max file size percent
     */
    public static void configDiskCacheDir(int percent) {
        PluginManager.instance.getConfigStore().setLruCacheDirType(percent);
    }

    /**
     * Optional config.
     * @param name header name
     * @param value header value
     */
    public static void appendNetTraceHeader(String name, String value) {
        PluginManager.instance.getConfigStore().appendNetTraceHeader(name, value);
    }

    /**
     * Optional config.
     */
    public static void disableCookies() {
        PluginManager.instance.getConfigStore().disableCookie();
    }

    /**
     * Optional config.
     * @param blsUrl BI log endpoint.
     */
    public static void changeLogServer(String blsUrl) {
        PluginManager.instance.getConfigStore().setLogConfig(blsUrl);
    }

    /**
     * Optional config.
     * @param authUrl Authority book endpoint.
     */
    public static void changeAuthorityServer(String authUrl) {
        PluginManager.instance.getConfigStore().setAuth(authUrl);
    }

    /**
     * @param visibility value should be in View interface.
     */
    public void toggleViewVisible(int visibility) {
        mJsViewCoreProxy.toggleViewVisible(visibility);
    }

    /**
     * Trigger JsView get focus when UI not synced.
     */
    public void focusView() {
        // Until the core has a root view, focus goes to this FrameLayout, which the constructor
        // made focusable.
        if (mJsViewCoreProxy.hasRootView()) {
            mJsViewCoreProxy.focusView();
        } else {
            View view = this;
            view.requestFocus();
        }
    }

    public void loadBasicJs() {
        mJsViewCoreProxy.loadBasicJs();
    }

    /**
     * @param jsUrl Common shared js assets Url.
     * @param indexUrl Url of index.html.
     */
    public void warmUp(String jsUrl, String indexUrl) {
        // Null or empty arguments keep the earlier values, so a second warmUp can reuse the engine
        // URL. The proxy is always warmed with mEngineUrl, which may still be empty.
        if (jsUrl != null && !jsUrl.isEmpty()) {
            mEngineUrl = jsUrl;
        }
        if (indexUrl != null && !indexUrl.isEmpty()) {
            // Once set here, a later warmLoad(url) sends only the hash part.
            mAppUrl = indexUrl;
            mJsViewCoreProxy.setAppUrl(indexUrl);
        } else {
            Log.d(TAG, "Warm up engine js only");
        }
        mJsViewCoreProxy.warmUp(mEngineUrl);
    }

    /**
     * @param indexUrl Url of index.html.
     */
    public void warmLoad(String indexUrl) {
        String urlHash = null;
        // If an app URL is already set, only the fragment from '#' is sent; for example
        // "index.html#/home" has '#' at 10 and sends "#/home". No '#', or '#' at index 0, sends
        // null. Otherwise the URL becomes the app URL and warmLoad gets null.
        if (indexUrl != null && !indexUrl.isEmpty()) {
            if (mAppUrl != null && !mAppUrl.isEmpty()) {
                Log.d(TAG, "AppUrl already set in warmUp, only use hash part");
                int pos = indexUrl.indexOf("#");
                if (pos > 0) {
                    urlHash = indexUrl.substring(pos);
                }
            } else {
                mAppUrl = indexUrl;
                mJsViewCoreProxy.setAppUrl(indexUrl);
            }
        }
        mJsViewCoreProxy.warmLoad(urlHash);
    }

    public void warmLoad() {
        // mAppUrl starts as "", so this only fails after loadUrl or loadUrl2 stored null; an empty
        // URL passes.
        if (mAppUrl == null) {
            Log.e(TAG, "Error: need App url");
            return;
        }
        mJsViewCoreProxy.warmLoad(null);
    }

    public void applyEmojiFont(Typeface font) {
        // Queued on the core slot to run once the core is ready, instead of running now.
        runOnCoreSynced(new app.plugin.TaskDispatcher(this, font, 1));
    }

    private void setEmojiFont(Typeface font) {
        mCoreSlot.setTypeface(font);
    }

    private void addFontToCore(final String fileName, Typeface typeface) {
        mCoreSlot.setTypefaceFor(fileName, typeface);
    }

    public void runOnCoreSynced(Runnable runnable) {
        mCoreSlot.runWhenCoreReady(runnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener on each attach, kept so that detach unregisters the same object.
        mNetChangeCallback = new TaskDispatcher(0, this);
        NetConnectionHelper.registerNetStatusListener(mNetChangeCallback);
        // The view and its proxy are registered with the authority while attached; detach removes
        // the view.
        PluginManager.instance.getAuthority().registerView(this, mJsViewCoreProxy);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetConnectionHelper.unregisterNetStatusListener(mNetChangeCallback);
        mNetChangeCallback = null;
        PluginManager.instance.getAuthority().unregisterView(this);
    }

    private void refreshNetStatus() {
        updateNetStatus();
    }

    private void updateNetStatus() {
        // Sent as a Bundle with keys NetType, holding the link type name, and Connected, holding a
        // boolean.
        Bundle data = new Bundle();
        data.putString("NetType", NetConnectionHelper.getLinkTypeName());
        data.putBoolean("Connected", NetConnectionHelper.isConnected());
        mJsViewCoreProxy.updateNetStatus(data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the core only when the proxy exists and has a root view; otherwise normal
        // FrameLayout dispatch handles them.
        if (mJsViewCoreProxy != null && mJsViewCoreProxy.hasRootView()) {
            return mJsViewCoreProxy.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * A callback that receives the loaded app config.
     */
    public interface RemoteAppConfigCallback {
        void onResult(Bundle message);
    }

    /**
     * AppConfig keys
     */
    public static class AppConfig {
        public static final String SIGNATURE = "Signature";
        public static final String SIGNATURE_MD5 = "SignatureMd5";
        public static final String APP_NAME = "AppName";
        public static final String APP_TITLE = "AppTitle";
        public static final String APP_VERSION = "AppVersion";
    }

    public long getV8ContextHandle() {
        return mJsViewCoreProxy.getV8ContextHandle();
    }

    /**
     * @param url app config url
     * @param callback the callback after download finished.
     */
    public void loadAppConfigFromUrl(String url, RemoteAppConfigCallback callback) {
        mJsViewCoreProxy.loadAppConfig(url, callback);
    }

    public void getAppConfig(Bundle outAppConfig) {
        mJsViewCoreProxy.getAppConfig(outAppConfig);
    }

    public void prepareAppConfig(Runnable callback) {
        mJsViewCoreProxy.prepareAppConfig(callback);
    }

    public void changeKeyEventSyncAction(boolean sync) {
        mJsViewCoreProxy.changeKeyEventSyncAction(sync);
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * @param url Url of the app.
     * @param callback
     */
    public void loadUrl(String url, Runnable callback) {
        // Recorded so that getAppUrl and the no-argument warmLoad see the URL.
        mAppUrl = url;
        mJsViewCoreProxy.loadUrl(url, callback);
    }
    /**
     * @param engineUrl common shared assets url.
     * @param appUrl Url of index.html.
     */
    public void loadUrl2(String engineUrl, String appUrl) {
        loadUrl2(engineUrl, appUrl, null);
    }
    /**
     *
     * @param engineUrl
     * @param appUrl
     * @param callback
     */
    public void loadUrl2(String engineUrl, String appUrl, Runnable callback) {
        // With an engine URL, the app URL is set on the proxy and the engine URL is loaded.
        // Without one, the app URL is loaded directly and mEngineUrl keeps its old value.
        mAppUrl = appUrl;
        if (engineUrl != null && !engineUrl.isEmpty()) {
            mEngineUrl = engineUrl;
            mJsViewCoreProxy.setAppUrl(appUrl);
            mJsViewCoreProxy.loadUrl(engineUrl, callback);
        } else {
            mJsViewCoreProxy.loadUrl(appUrl, callback);
        }
    }
    public void confirmRegisterApi() {
        mJsViewCoreProxy.confirmRegisterApi();
    }

    public void testProxyException() {
        mJsViewCoreProxy.testProxyException();
    }

    public void addDynamicJavascriptInterface(Object javascriptInterface, String name) {
        mJsViewCoreProxy.addDynamicJavascriptInterface(javascriptInterface, name);
    }

    public void addJavascriptInterface(Object javascriptInterface, String name) {
        mJsViewCoreProxy.addJavascriptInterface(javascriptInterface, name);
    }

    public void closeView() {
        mJsViewCoreProxy.closeView();
    }

    public void emitEvent(String eventName, EventPack data) {
        mJsViewCoreProxy.emitEvent(eventName, data);
    }

    public void fulfillUrl(String api, Runnable callback) {
        mJsViewCoreProxy.fulfillUrl(api, callback);
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    /**
     * Get the integer type of Engine / Core current version.
     * @return Core int version.
     */
    public int getCoreVersionInt() {
        // Taken from the bound slot, not from the version string passed to the constructor.
        return mCoreSlot.getVersionCode();
    }

    public String getEngineUrl() {
        return mEngineUrl;
    }

    public AckEventListener listenerToAckEvent(int eType, int eId, String eventName, AckEventListener.AckEventCallback cb) {
        // The listener registers itself with the proxy in its constructor; calling recycle on the
        // returned object removes it.
        return new AckEventListener(mJsViewCoreProxy, eType, eId, eventName, cb);
    }

    public void reload() {
        mJsViewCoreProxy.reload();
    }

    public void saveRecordedConsole(String fileName) {
        mJsViewCoreProxy.saveRecordedConsole(fileName);
    }

    public void screenShot(ScreenShotCallback cb) {
        mJsViewCoreProxy.screenShot(cb);
    }

    public void setCanvasViewMode(String mode) {
        mJsViewCoreProxy.setCanvasViewMode(mode);
    }

    public void setUiFixedSize(int width, int height) {
        mJsViewCoreProxy.setUiFixedSize(width, height);
    }

    /**
     * @param keysMapping optional key mapping.
     */
    public void addKeysMapping(String keysMapping) {
        mJsViewCoreProxy.addKeysMapping(keysMapping);
    }

    public void setUrlParameter(String urlParameter) {
        // Anything not starting with '?' is logged and dropped; for example "a=1" is rejected
        // while "?a=1" is passed on. A null argument throws NullPointerException.
        if (!urlParameter.startsWith("?")) {
            Log.e(TAG, "setUrlParameter() parameter should start with '?'");
            return;
        }
        mJsViewCoreProxy.setUrlParameter(urlParameter);
    }

    @Deprecated
    public void setJsExceptionListener(JsViewOnJsException exceptionListener) {
        mJsViewCoreProxy.setJsExceptionListener(exceptionListener, JsViewOnJsException.class);
    }

    public void addFont(String font, Typeface file) {
        // Deferred like applyEmojiFont, so the font reaches the core only once it is ready.
        runOnCoreSynced(new DeferredCall2(this, font, file, 0));
    }

    public void enableFpsDisplay(boolean flag) {
        mJsViewCoreProxy.enableFpsDisplay(flag);
    }

    public void enableAntiAliasing(boolean aaEnabled) {
        mJsViewCoreProxy.enableAntiAliasing(aaEnabled);
    }

    public void enableConsoleRecord(int kbytes) {
        mJsViewCoreProxy.enableConsoleRecord(kbytes);
    }

    public String getRecordedConsole() {
        return mJsViewCoreProxy.getRecordedConsole();
    }

    public void disableConsoleRecord() {
        mJsViewCoreProxy.disableConsoleRecord();
    }

    public void registerPluginInstance(String name, Object instance) {
        mJsViewCoreProxy.registerPluginInstance(name, instance);
    }

    public void evaluateJavascript(String jsCode) {
        mJsViewCoreProxy.evaluateJavascript(jsCode);
    }

    public interface ScreenShotCallback {
        void onScreenShotDone(int w, int h, IntBuffer rgbaBuffer);
    }

    @Deprecated
    public interface JsViewOnJsException {
        void onException(Bundle message);
    }
}
