/*
 * Hosts a stack of JSViewItem children, each running one MiniApp; the last child is the top app
 * and lower children sit beneath it. URLs go to the app's params parser with a JSViewCallbacks on
 * this view, and loadParams either reuses a child with the same app name or builds a new MiniApp
 * that gets the shared JavaScript bridges and is added as a child. Adding and removing children,
 * and changes in window focus and window visibility, become create/start/resume/pause/stop/release
 * calls on the registered lifecycle callbacks, gated by mWindowFocus and mWindowVisibility. A pool
 * keyed by warm id holds mini apps prepared ahead of time; warmUpMiniApp, the core-ready run and
 * warmLoadMiniApp coordinate through the shared WarmUpInfo state. A failed load may be retried
 * once with cached params before observers are told.
 */
package com.pelravo.js_view_app.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvetra.jsview.DeferredCall2;
import com.solvetra.jsview.EventPack;
import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewController;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.JsviewStateNotify;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.RuntimeBridgeCustom;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JSViewBridgeCreator;
import com.pelravo.js_view_app.bridge.NativeDebugBridge;
import com.pelravo.js_view_app.parser.MiniAppParamsCache;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.PluginHttpRequester;

import app.jsview.callbacks.FinishForwarder;
import app.jsview.callbacks.WarmUpRunnable;
import app.jsview.callbacks.JSViewCallbacks;
import callbacks.ActivityLifecycleForwarder;
import app.jsview.callbacks.WarmUpListener;
import app.jsview.callbacks.UrlCallback;
import app.jsview.callbacks.ReloadNotifier;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.plugin.PluginManager;

/**
 * addView throws for anything but a JSViewItem, which is what makes every getChildAt cast in this
 * class hold; child order is z-order, so index getChildCount() - 1 is always the top app.
 */
public class JSViewParent extends FrameLayout {
    private static final String TAG = "JSViewParent";
    /**
     * Set by the first releaseJSView call, so later calls, including another detach, return at
     * once.
     */
    private boolean mIsRelease;
    /**
     * Handler stored by setOnJSViewRuntimeException; children are given
     * mInternalOnJSViewRuntimeException instead of this field.
     */
    public OnJSViewRuntimeException mOnJSViewRuntimeException;
    /**
     * Copied into any params whose UI fixed ratio is empty, both in addMiniApp and when a mini app
     * is warmed up.
     */
    private String mDefaultUIRatio;
    /**
     * Alias-to-object bridges, created on first registration, so null means none were added; every
     * new MiniApp receives all of them.
     */
    private Map<String, Object> mJSBridges;
    /**
     * Creators handed to each MiniApp created after they were registered; existing children do not
     * receive creators added later.
     */
    private List<JSViewBridgeCreator> mJSBridgesCreators;
    public JSViewController mJsViewController;
    private RuntimeBridgeCustom mRuntimeBridgeCustom;
    private PluginManager mPluginManager;
    /**
     * Told when a warmed item's JsView is created and when an item's JsView is released.
     */
    JsviewStateNotify mJsviewStateNotify;
    private OnMiniAppBeforeFinish mOnMiniAppBeforeFinish;

    /**
     * Entries keyed by the caller's warm id. warmUpMiniApp adds one, and put replaces an existing
     * entry with the same id without releasing it. Entries leave through warmLoadMiniApp, a run
     * that finds state 2, removeWarmed, release of their parent app, or clearJSView.
     */
    private final SparseArray<WarmUpInfo> mWarmUpPool = new SparseArray<>();
    /**
     * Only positive values are passed to items, so the default -1 or a zero leaves each JSViewItem
     * with its own timeout.
     */
    private int mMiniAppTimeout = -1;

    public final Collection<MiniAppObserver> mMiniAppObservers;
    public final Collection<MiniAppLifecycleCallback> mMiniAppLifecycleCallbacks;
    /**
     * Given to every JSViewItem this view creates, both in addMiniApp and in the warm-up path.
     */
    private final OnJSViewRuntimeException mInternalOnJSViewRuntimeException = new JSViewCallbacks(this);

    /**
     * Attached to items when they become children and detached in onViewRemoved.
     */
    private final JSViewItem.JSViewItemStateListener mJsViewItemStateListener = new JSViewItemStateForwarder(this);
    /**
     * Last known window state. Start and stop are sent only while visible, and resume and pause
     * only while focused. The window handlers send the missed start or resume to the top app when
     * a flag turns true again.
     */
    private boolean mWindowVisibility = true;
    private boolean mWindowFocus = true;

    /**
     * A true result keeps the mini app: when a finish asks for the check, the remove methods
     * return without removing its view.
     */
    public interface OnMiniAppBeforeFinish {
        boolean onBeforeFinish(MiniApp miniApp);
    }

    public JSViewParent(@NonNull Context context) {
        this(context, null);
    }

    public JSViewParent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JSViewParent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ArraySet ignores a repeated add. The ArrayList used before API 23 keeps duplicates, so
        // there a callback registered twice is called twice.
        if (Build.VERSION.SDK_INT >= 23) {
            mMiniAppObservers = new ArraySet<>();
            mMiniAppLifecycleCallbacks = new ArraySet<>();
        } else {
            mMiniAppObservers = new ArrayList<>();
            mMiniAppLifecycleCallbacks = new ArrayList<>();
        }

        // Only an Activity context gets a lifecycle forwarder, registered on its Application with
        // this view and the activity.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleForwarder(this, activity));
        }
        addJavascriptInterface(new NativeDebugBridge(context.getApplicationContext()));
    }

    /**
     * Only stores the creator. Unlike the alias overload, it never reaches children that already
     * exist.
     */
    public void addJavascriptInterface(JSViewBridgeCreator bridgeCreator) {
        if (mJSBridgesCreators == null) {
            mJSBridgesCreators = new ArrayList<>();
        }
        mJSBridgesCreators.add(bridgeCreator);
    }

    /**
     * Applies all alias bridges, then all creators, to a fresh MiniApp. loadParams and
     * runWarmUpInternal call it before onAppCreate is sent.
     */
    private void addJavascriptInterface(MiniApp miniApp) {
        if (mJSBridges != null) {
            for (Map.Entry<String, Object> entry : mJSBridges.entrySet()) {
                miniApp.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        if (mJSBridgesCreators != null) {
            for (JSViewBridgeCreator bridgeCreator : mJSBridgesCreators) {
                miniApp.addJavascriptInterface(bridgeCreator);
            }
        }
    }

    /**
     * A repeated alias replaces the earlier object in the map. The object is also installed on
     * each current child's MiniApp at once, so running apps get it too, not just later ones.
     */
    synchronized public void addJavascriptInterface(Object object, String alias) {
        if (mJSBridges == null) {
            // android.util.ArrayMap exists only from API 19, so older devices fall back to
            // HashMap.
            if (Build.VERSION.SDK_INT >= 19) {
                mJSBridges = new ArrayMap<>();
            } else {
                mJSBridges = new HashMap<>();
            }
        }
        mJSBridges.put(alias, object);
        for (int i = 0; i < getChildCount(); i++) {
            final JSViewItem jsViewItem = ((JSViewItem) getChildAt(i));
            final MiniApp miniApp = jsViewItem.getMiniApp();
            miniApp.addJavascriptInterface(object, alias);
        }
    }

    /**
     * Wires the shared timeout, exception handler, runtime bridge, controller, state listener and
     * plugin manager into a new item, then adds it full-size and centred as the new top child.
     * That addView runs onViewAdded, which pauses and stops the previous top and starts and
     * resumes this one.
     */
    private void addMiniApp(final MiniApp miniApp) {
        Log.d(TAG, "addMiniApp:" + miniApp.getParams());
        final JSViewItem jsViewItem = new JSViewItem(getContext(), miniApp);
        jsViewItem.setOnJSViewRuntimeException(mInternalOnJSViewRuntimeException);
        if (mMiniAppTimeout > 0) {
            jsViewItem.setMiniAppTimeout(mMiniAppTimeout);
        }
        jsViewItem.setRuntimeBridgeCustom(mRuntimeBridgeCustom);
        jsViewItem.setJsViewController(mJsViewController);
        jsViewItem.setJsViewItemStateListener(mJsViewItemStateListener);
        jsViewItem.setPluginManager(mPluginManager);

        miniApp.setFinishAble(new FinishForwarder(this, jsViewItem, 1));
        // Fills in the UI ratio only when the params carry none; a ratio set by the caller is
        // kept.
        if (TextUtils.isEmpty(miniApp.getParams().getUIFixedRatio())) {
            miniApp.getParams().setUIFixedRatio(mDefaultUIRatio);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        jsViewItem.loadMiniAppWhenCoreReady();
        addView(jsViewItem, layoutParams);
    }


    /**
     * True only if a top item exists, its MiniApp is not in the failed state, and its base URL
     * equals the target. For Intent data, the Intent's URL extra replaces the url argument. For
     * example, loadUrl("b", intent with URL "a") matches a top app whose base URL is "a". A null
     * target never matches.
     */
    private boolean isSame(String url, Object data) {
        JSViewItem jsViewItem = getTopJSView();
        if (jsViewItem != null) {
            if (data instanceof Intent) {
                url = ((Intent) data).getStringExtra("URL");
            }

            final MiniApp miniApp = jsViewItem.getMiniApp();
            if (miniApp.getState() == MiniApp.STATE_FAIL) {
                return false;
            }

            if (miniApp.getParams().getBaseUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws IllegalArgumentException for null params or an empty URL, before any view is created.
     */
    private void checkParams(final MiniAppParams params) {
        if (params == null) {
            throw new IllegalArgumentException("MiniAppParams is null");
        }
        if (TextUtils.isEmpty(params.getUrl())) {
            throw new IllegalArgumentException("MiniAppParams.getUrl() is null");
        }
    }

    @Nullable
    public JSViewItem getTopJSView() {
        if (getChildCount() > 0) {
            return (JSViewItem) getChildAt(getChildCount() - 1);
        }
        return null;
    }

    public JSViewController getJsViewController() {
        return mJsViewController;
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    /**
     * Returns false with no children, so the caller can handle back itself; otherwise finishes the
     * top app and reports the back as handled.
     */
    public boolean goBack() {
        JSViewItem jsViewItem = getTopJSView();
        if (jsViewItem != null) {
            jsViewItem.getMiniApp().finish(true);
            return true;
        }
        return false;
    }

    /**
     * Takes the reuse path only with a non-empty app name and launch mode 1, and only if a child
     * with that name exists. Every other case creates a new MiniApp.
     */
    public void loadParams(MiniAppParams params) {
        if (!TextUtils.isEmpty(params.getAppName())) {
            if (params.getLaunchMode() == 1) {
                Log.d(TAG, "loadParams: " + params.getAppName());
                JSViewItem cacheJSViewItem = null;
                boolean hasCache = false;
                // Scans from the bottom child up and stops at the first name match, so if two
                // children share a name the lower one is reused.
                for (int i = 0; i < getChildCount(); i++) {
                    cacheJSViewItem = (JSViewItem) getChildAt(i);
                    Log.d(TAG, "loadParams2: " + cacheJSViewItem.getMiniAppName());
                    if (params.getAppName().equals(cacheJSViewItem.getMiniAppName())) {
                        hasCache = true;
                        break;
                    }
                }
                if (hasCache) {
                    Log.d(TAG, "do resume!!!");
                    JSViewItem tmJsViewItem = cacheJSViewItem;
                    //resume
                    if (tmJsViewItem.getVisibility() != View.VISIBLE) {
                        // Reached only for a hidden cached item. The current top is hidden and
                        // stopped, the cached item is moved to the end of the child list and
                        // shown, and it is then started and resumed. An already visible item skips
                        // straight to the new-intent event.
                        JSViewItem oldTopJsViewItem = getTopJSView();
                        oldTopJsViewItem.setVisibility(View.GONE);

                        synchronized (mMiniAppLifecycleCallbacks) {
                            // Notifies a snapshot array rather than the collection, so a callback
                            // that registers or unregisters during the loop does not disturb the
                            // iteration.
                            final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                            for (Object object : objects) {
                                ((MiniAppLifecycleCallback) object).onAppStop(oldTopJsViewItem.getMiniApp());
                            }
                        }

                        // bringToFront only reorders the child list, so getTopJSView now returns
                        // this item. It does not go through addView, which is why start and resume
                        // are sent by hand below.
                        tmJsViewItem.bringToFront();
                        tmJsViewItem.setVisibility(View.VISIBLE);

                        synchronized (mMiniAppLifecycleCallbacks) {
                            final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                            for (Object object : objects) {
                                if (Common.isInFocusChain(getContext(), tmJsViewItem)) {
                                    tmJsViewItem.requestFocus();
                                }
                                ((MiniAppLifecycleCallback) object).onAppStart(tmJsViewItem.getMiniApp());
                                ((MiniAppLifecycleCallback) object).onAppResume(tmJsViewItem.getMiniApp());
                            }
                        }
                    }
                    //newintent
                    tmJsViewItem.getMiniApp().getParams().setKey(params.getKey());
                    // Only the key of the incoming params is copied onto the reused app. The new
                    // URL reaches it only as the onNewIntent payload, and the other new params are
                    // not applied.
                    final EventPack pack = new EventPack();
                    pack.put("url", params.getUrl());
                    tmJsViewItem.emitEvent("onNewIntent", pack);
                    return;
                }
            }
        }

        //new one miniApp
        final MiniApp miniApp = new MiniApp();
        miniApp.setParams(params);
        // Bridges are installed before onAppCreate, so callbacks already see a MiniApp with its
        // bridges in place.
        addJavascriptInterface(miniApp);

        synchronized (mMiniAppLifecycleCallbacks) {
            final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
            for (Object object : objects) {
                ((MiniAppLifecycleCallback) object).onAppCreate(miniApp);
            }
        }

        if (TextUtils.isEmpty(params.getUrl()) || TextUtils.isEmpty(Uri.parse(params.getUrl()).getScheme())) {
            miniApp.setReloadAble(new ReloadNotifier(this));
            miniApp.reload();
            notifyMiniAppRelease(miniApp);
        } else {
            loadParamsInternal(miniApp);
        }
    }

    public void loadUrl(String url, Object data) {
        this.loadUrl(url, data, false);
    }

    /**
     * Unless ignoreSame is set, a request for the top app becomes events instead of a reload. With
     * an Intent, a MESSAGE extra is emitted as MiniAppMessage, and onNewIntent carries the top
     * app's current URL. Other data for the same URL returns with no event.
     */
    public void loadUrl(String url, Object data, boolean ignoreSame) {
        if (!ignoreSame) {
            if (isSame(url, data)) {
                SentryLogcatAdapter.w(TAG, "same url");
                if (data instanceof Intent) {
                    final String message = ((Intent) data).getStringExtra("MESSAGE");
                    final JSViewItem jsViewItem = getTopJSView();

                    if (message != null) {
                        jsViewItem.emitEvent("MiniAppMessage", message);
                    }

                    EventPack pack = new EventPack();
                    pack.put("url", jsViewItem.getMiniApp().getParams().getUrl());
                    jsViewItem.emitEvent("onNewIntent", pack);
                }
                return;
            }
        }

        // The whole view is hidden while the URL is parsed, except for Intents with
        // MINIAPPLAUNCHMODE 1, whose reuse path in loadParams runs without hiding it.
        boolean updateVisibility = true;
        if (data instanceof Intent) {
            Intent intent = (Intent) data;
            int launchMode = intent.getIntExtra("MINIAPPLAUNCHMODE", 0);
            if (launchMode == 1) {
                //handle in loadParams!!
                updateVisibility = false;
            }
        }
        if (updateVisibility) {
            this.setVisibility(GONE);
        }
        // A null url is passed on as a null Uri; the parse result comes back through a
        // JSViewCallbacks bound to this view.
        JSViewApp.getInstance()
                .getMiniAppParamsParser()
                .parseUrl(url == null ? null : Uri.parse(url),
                        data,
                        new JSViewCallbacks(this));
    }

    /**
     * Loading comes before finishing, so the failed app is finished only after its replacement has
     * been requested.
     */
    private void loadParamsAndFinishApp(final MiniAppParams params, final MiniApp miniApp) {
        loadParams(params);
        miniApp.finish(false);
    }

    // Entry point for the deferred call that retries with cached params.
    public static void loadCachedParams(JSViewParent parent, MiniAppParams params, MiniApp miniApp) {
        parent.loadParamsAndFinishApp(params, miniApp);
    }

    /**
     * With no children and the core manager in multiple mode, the load is refused with -4 and
     * nothing is added. Null params or an empty URL throw earlier in checkParams.
     */
    private void loadParamsInternal(final MiniApp miniApp) {
        final MiniAppParams params = miniApp.getParams();
        checkParams(params);
        if (getChildCount() == 0 && JSViewCoreManager.getInstance().isMultiple()) {
            notifyLoadFail(miniApp, -4);
            return;
        }
        addMiniApp(miniApp);
    }

    public final void notifyLoadFail(final MiniApp miniApp, int errorCode) {
        if (errorCode != -4 &&
                miniApp.getParams() != null && miniApp.getParams().isEnableCache()) {
            Log.d(TAG, "isEnableCache:true");
            String appName = miniApp.getParams().getAppName();
            MiniAppParams cacheParams = null;
            if (!TextUtils.isEmpty(appName)) {
                cacheParams = MiniAppParamsCache.get(getContext(), appName);
            }
            if (cacheParams == null) {
                String noQueryUrl = Uri.parse(miniApp.getParams().getBaseUrl()).buildUpon().clearQuery().fragment("").build().toString();
                cacheParams = MiniAppParamsCache.get(getContext(), noQueryUrl);
            }


            Log.d(TAG, "cacheParams:" + cacheParams);

            if (cacheParams != null) {
                // Retry once with the cached params, then finish the failed mini app.
                cacheParams.setEnableCache(false);
                // The cached params had caching turned off just above, so if the retry fails as
                // well it skips this branch and reaches the observers.
                Common.runOnUIThread(new DeferredCall2(JSViewParent.this, cacheParams, miniApp, 9));
                return;
            }
        }

        // Reached only when no cached retry was scheduled; each observer gets the app and the
        // error code.
        synchronized (mMiniAppObservers) {
            final Object[] objects = mMiniAppObservers.toArray();
            for (Object object : objects) {
                ((MiniAppObserver) object).onMiniAppLoadFail(miniApp, errorCode);
            }
        }
    }

    /**
     * Ignores null. When the app has a JsView, warm-up entries whose parent item runs this app are
     * collected first and released afterwards, so the pool is not changed while it is scanned.
     * releaseWarmed calls back into this method for each warmed app, so entries warmed under that
     * app are released as well. The app's own onAppRelease and the callbacks' onAppRelease come
     * last.
     */
    public final void notifyMiniAppRelease(final MiniApp miniApp) {
        if (miniApp == null) {
            return;
        }

        final JsView jsView = miniApp.getJsView();
        if (jsView != null) {

            SparseArray<WarmUpInfo> releaseWarmUpInfoArray = null;
            for (int i = 0; i < mWarmUpPool.size(); i++) {
                WarmUpInfo warmUpInfo = mWarmUpPool.valueAt(i);
                if (warmUpInfo.getParent() != null) {
                    if (warmUpInfo.getParent().getMiniApp() == miniApp) {
                        if (releaseWarmUpInfoArray == null) {
                            releaseWarmUpInfoArray = new SparseArray<>();
                        }
                        releaseWarmUpInfoArray.put(mWarmUpPool.keyAt(i), warmUpInfo);
                    }
                }
            }

            if (releaseWarmUpInfoArray != null) {
                for (int i = 0; i < releaseWarmUpInfoArray.size(); i++) {
                    int key = releaseWarmUpInfoArray.keyAt(i);
                    releaseWarmed(mWarmUpPool.get(key));
                    mWarmUpPool.remove(key);
                }
            }
        }

        miniApp.onAppRelease();

        synchronized (mMiniAppLifecycleCallbacks) {
            final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
            for (Object object : objects) {
                ((MiniAppLifecycleCallback) object).onAppRelease(miniApp);
            }
        }

    }

    private boolean onBeforeAppFinish(final MiniApp miniApp) {
        // With no listener registered the result is false, so the finish goes ahead.
        return mOnMiniAppBeforeFinish != null
                && mOnMiniAppBeforeFinish.onBeforeFinish(miniApp);
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching releases every child's app; the children themselves stay in the view.
        super.onDetachedFromWindow();
        releaseJSView();
    }

    /**
     * Runs only once per instance. It sends release notifications for all children without
     * removing them.
     */
    public final void releaseJSView() {
        if (mIsRelease) {
            return;
        }
        mIsRelease = true;
        Log.d(TAG, "releaseJSView: ");
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                final JSViewItem jsViewItem = (JSViewItem) getChildAt(i);
                notifyMiniAppRelease(jsViewItem.getMiniApp());
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        JSViewItem pauseItem = null;
        if (getChildCount() > 1) {
            pauseItem = (JSViewItem) getChildAt(getChildCount() - 2);
        }
        if (pauseItem != null) {
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {
                    if (mWindowFocus) {
                        ((MiniAppLifecycleCallback) object).onAppPause(pauseItem.getMiniApp());
                    }
                    if (mWindowVisibility) {
                        ((MiniAppLifecycleCallback) object).onAppStop(pauseItem.getMiniApp());
                    }
                }
            }
        }

        synchronized (mMiniAppLifecycleCallbacks) {
            final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
            for (Object object : objects) {
                if (mWindowVisibility) {
                    ((MiniAppLifecycleCallback) object).onAppStart(((JSViewItem) child).getMiniApp());
                }
                if (mWindowFocus) {
                    ((MiniAppLifecycleCallback) object).onAppResume(((JSViewItem) child).getMiniApp());
                }
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        SentryLogcatAdapter.e(TAG, "onViewRemoved:" + child);
        JSViewItem jsViewItem = (JSViewItem) child;
        if (child.getVisibility() == View.VISIBLE) {
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {
                    if (mWindowFocus) {
                        ((MiniAppLifecycleCallback) object).onAppPause(jsViewItem.getMiniApp());
                    }
                    if (mWindowVisibility) {
                        ((MiniAppLifecycleCallback) object).onAppStop(jsViewItem.getMiniApp());
                    }
                }
            }
        }

        //notify
        notifyMiniAppRelease(jsViewItem.getMiniApp());
        // The state notifier hears of the release for every removed child, visible or hidden.
        if (mJsviewStateNotify != null) {
            mJsviewStateNotify.JsviewRelease(jsViewItem.getJsView());
        }
        // Detaches the forwarder so the removed item no longer reports to this view.
        jsViewItem.setJsViewItemStateListener(null);

        // Removing a hidden child leaves the current top untouched.
        if (child.getVisibility() != View.VISIBLE) {
            return;
        }

        // The new top is shown, focused when in the focus chain, and started and resumed only if
        // it was hidden.
        JSViewItem topJSViewItem = getTopJSView();
        if (topJSViewItem != null && topJSViewItem.getVisibility() != VISIBLE) {
            topJSViewItem.setVisibility(View.VISIBLE);
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {

                    if (mWindowVisibility) {
                        if (Common.isInFocusChain(getContext(), topJSViewItem)) {
                            topJSViewItem.requestFocus();
                        }

                        ((MiniAppLifecycleCallback) object).onAppStart(topJSViewItem.getMiniApp());
                    }

                    if (mWindowFocus) {
                        ((MiniAppLifecycleCallback) object).onAppResume(topJSViewItem.getMiniApp());
                    }
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof JSViewItem)) {
            throw new IllegalArgumentException("Only support add JSViewItem,child=" + child);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d(TAG, "onWindowFocusChanged: " + hasWindowFocus);
        JSViewItem topJSViewItem = getTopJSView();
        if (topJSViewItem != null) {
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {
                    if (hasWindowFocus) {
                        if (!mWindowFocus) {
                            ((MiniAppLifecycleCallback) object).onAppResume(topJSViewItem.getMiniApp());
                        }
                    } else {
                        if (mWindowFocus) {
                            ((MiniAppLifecycleCallback) object).onAppPause(topJSViewItem.getMiniApp());
                        }
                    }
                }
            }
        }
        mWindowFocus = hasWindowFocus;
    }


    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i(TAG, "onWindowVisibilityChanged: " + visibility);
        JSViewItem topJSViewItem = getTopJSView();
        if (topJSViewItem != null) {
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {
                    if (visibility == VISIBLE && !mWindowVisibility) {
                        ((MiniAppLifecycleCallback) object).onAppStart(topJSViewItem.getMiniApp());
                    } else if (visibility != VISIBLE && mWindowVisibility) {
                        ((MiniAppLifecycleCallback) object).onAppStop(topJSViewItem.getMiniApp());
                    }
                }
            }
        }
        mWindowVisibility = visibility == VISIBLE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent:" + event);
        Log.d(TAG, "current focus:" + getFocusedChild() + " top:" + getTopJSView());
        boolean dispatchHandled = super.dispatchKeyEvent(event);
        if (!dispatchHandled && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            JSViewItem item = getTopJSView();
            if (item != null) {
                return true;
            }
        }

        return dispatchHandled;
    }

    /**
     * Clearing the finish callback before removeView drops its link back to this view. removeView
     * then runs onViewRemoved, which sends the lifecycle and release calls.
     */
    private void removeFinishedMiniApp(final JSViewItem jsViewItem, final MiniApp miniApp, boolean checkBeforeFinish) {
        if (checkBeforeFinish && onBeforeAppFinish(miniApp)) {
            Log.i(TAG, "skip finish mini app.");
            return;
        }
        miniApp.setFinishAble(null);
        removeView(jsViewItem);
    }

    // Entry point for the finish callback of a mini app added by addMiniApp.
    public static void finishMiniAppItem(JSViewParent parent, JSViewItem jsViewItem, MiniApp miniApp, boolean checkBeforeFinish) {
        parent.removeFinishedMiniApp(jsViewItem, miniApp, checkBeforeFinish);
    }

    /**
     * An unknown warm id is a no-op, because releaseWarmed ignores null.
     */
    public void removeWarmed(int warmId) {
        final WarmUpInfo warmUpInfo = mWarmUpPool.get(warmId);
        releaseWarmed(warmUpInfo);
        if (warmUpInfo == null) {
            return;
        }
        mWarmUpPool.remove(warmId);
    }

    /**
     * Same steps as removeFinishedMiniApp; reached through finishWarmItem for items attached by
     * warmLoadMiniAppInternal.
     */
    private void removeFinishedWarmItem(final JSViewItem jsViewItem, final MiniApp miniApp, boolean checkBeforeFinish) {
        if (checkBeforeFinish && onBeforeAppFinish(miniApp)) {
            Log.i(TAG, "skip finish mini app.");
            return;
        }
        miniApp.setFinishAble(null);
        removeView(jsViewItem);
    }

    // Entry point for the finish callback of a warm loaded mini app.
    public static void finishWarmItem(JSViewParent parent, JSViewItem jsViewItem, MiniApp miniApp, boolean checkBeforeFinish) {
        parent.removeFinishedWarmItem(jsViewItem, miniApp, checkBeforeFinish);
    }

    /**
     * State 4 is set first. A pending WarmUpRunnable holds this same WarmUpInfo, so a core-ready
     * run arriving later does nothing.
     */
    private void releaseWarmed(WarmUpInfo warmUpInfo) {
        Log.d(TAG, "releaseWarmed: " + warmUpInfo);
        if (warmUpInfo == null) {
            return;
        }
        warmUpInfo.setWarmUpState(4);

        final JSViewItem jsViewItem = warmUpInfo.getJSViewItem();
        if (jsViewItem != null) {
            jsViewItem.release();
            notifyMiniAppRelease(jsViewItem.getMiniApp());

            if (mJsviewStateNotify != null) {
                mJsviewStateNotify.JsviewRelease(jsViewItem.getJsView());
            }
            if (jsViewItem.getJsView() != null) {
                // Core versions at or above 811149 close the JsView directly. For older cores, the
                // hidden item is added to this view's own parent and removed at once; if this view
                // has no parent, neither step happens.
                int version = JSViewCoreManager.getIntCoreVersion(warmUpInfo.getJSViewItem().getMiniApp().getParams().getCoreVersionRangeWithDefault());
                if (version >= 811149) {
                    jsViewItem.getJsView().closeView();
                } else {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    if (viewGroup != null) {
                        jsViewItem.setVisibility(View.GONE);
                        viewGroup.addView(jsViewItem);
                        viewGroup.removeView(jsViewItem);
                    }
                }
            }
        }
    }

    /**
     * State 2 means warmLoadMiniApp arrived before this run. The params given to the run are then
     * loaded normally and the entry is dropped. Any other state except 4 builds a new item that is
     * marked 5 and preloaded.
     */
    private void runWarmUpInternal(final WarmUpInfo warmUpInfo, final MiniAppParams params, int warmId) {
        if (warmUpInfo.getWarmUpState() == 2) {
            loadParams(params);
            mWarmUpPool.remove(warmId);
        } else if (warmUpInfo.getWarmUpState() == 4) {
            // already released, nothing to warm up
        } else {
            final MiniApp miniApp = new MiniApp();
            miniApp.setParams(params);

            JSViewItem jsViewItem = new JSViewItem(getContext(), miniApp);
            jsViewItem.setOnJSViewRuntimeException(mInternalOnJSViewRuntimeException);
            if (mMiniAppTimeout > 0) {
                jsViewItem.setMiniAppTimeout(mMiniAppTimeout);
            }
            jsViewItem.setRuntimeBridgeCustom(mRuntimeBridgeCustom);
            jsViewItem.setPluginManager(mPluginManager);
            // The item is held only by the WarmUpInfo and is not a child; warmLoadMiniAppInternal
            // attaches it later.
            warmUpInfo.setJSViewItem(jsViewItem);
            warmUpInfo.setWarmUpState(5);

            addJavascriptInterface(miniApp);
            synchronized (mMiniAppLifecycleCallbacks) {
                final Object[] objects = mMiniAppLifecycleCallbacks.toArray();
                for (Object object : objects) {
                    ((MiniAppLifecycleCallback) object).onAppCreate(miniApp);
                }
            }

            if (TextUtils.isEmpty(miniApp.getParams().getUIFixedRatio())) {
                miniApp.getParams().setUIFixedRatio(mDefaultUIRatio);
            }
            // Preloads before attachment. The controller and state listener are wired only when
            // the item is attached.
            jsViewItem.loadMiniAppWhenCoreReady(true);

            if (mJsviewStateNotify != null) {
                mJsviewStateNotify.JsviewCreate(jsViewItem.getJsView());
            }
        }
    }

    // Entry point for the warm up task once the core is ready.
    public static void runWarmUp(JSViewParent parent, int warmId, WarmUpInfo warmUpInfo, MiniAppParams params) {
        parent.runWarmUpInternal(warmUpInfo, params, warmId);
    }

    /**
     * If the warmed app has no URL and new params are given, the new params absorb the old ones
     * through replace and become the app's params. Otherwise the existing params call replace with
     * the argument, even when it is null. The item then becomes the top child and warmLoad gets
     * the new URL, or null. If the entry holds no item, nothing happens.
     */
    private void warmLoadMiniAppInternal(final WarmUpInfo warmUpInfo, final MiniAppParams params) {
        JSViewItem jsViewItem = warmUpInfo.getJSViewItem();
        Log.d(TAG, "warmLoadMiniAppInternal:" + params);
        if (jsViewItem != null) {
            if (params != null && TextUtils.isEmpty(jsViewItem.getMiniApp().getParams().getUrl())) {
                params.replace(jsViewItem.getMiniApp().getParams());
                jsViewItem.getMiniApp().setParams(params);
            } else {
                jsViewItem.getMiniApp().getParams().replace(params);
            }

            jsViewItem.setJsViewController(mJsViewController);
            jsViewItem.setJsViewItemStateListener(mJsViewItemStateListener);

            jsViewItem.getMiniApp().setFinishAble(new FinishForwarder(this, jsViewItem, 0));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(jsViewItem, layoutParams);

            String url = params == null ? null : params.getUrl();
            jsViewItem.getJsView().warmLoad(url);
        }
    }

    public void setDefaultUIRatio(String UIRatio) {
        mDefaultUIRatio = UIRatio;
    }

    /**
     * Applied to items as they are attached; children already present keep the controller they
     * were given.
     */
    public void setJsViewController(JSViewController jsViewController) {
        mJsViewController = jsViewController;
    }

    @Deprecated
    public void setRuntimeBridgeCustom(RuntimeBridgeCustom bridgeCustom) {
        mRuntimeBridgeCustom = bridgeCustom;
    }

    public void setPluginManager(PluginManager pluginManager) {
        // Replaces the static PluginManager.hintFactory on every call, which affects PluginManager
        // as a whole, not just this view.
        PluginManager.hintFactory = new PluginHttpRequester();
        mPluginManager = pluginManager;
    }

    @Deprecated
    public void setJsviewStateNotify(JsviewStateNotify jsviewStateNotify){
        mJsviewStateNotify=jsviewStateNotify;
    }


    public void clearJSView() {
        // Releases every pooled warm-up before emptying the pool. removeAllViews then runs
        // onViewRemoved for each child.
        for (int i = 0; i < mWarmUpPool.size(); i++) {
            WarmUpInfo warmUpInfo = mWarmUpPool.valueAt(i);
            releaseWarmed(warmUpInfo);
        }
        mWarmUpPool.clear();
        removeAllViews();
    }

    public void setOnMiniAppBeforeFinish(OnMiniAppBeforeFinish onMiniAppBeforeFinish) {
        this.mOnMiniAppBeforeFinish = onMiniAppBeforeFinish;
    }

    public void setOnJSViewRuntimeException(OnJSViewRuntimeException onJSViewRuntimeException) {
        mOnJSViewRuntimeException = onJSViewRuntimeException;
    }

    public void setMiniAppTimeout(int miniAppTimeout) {
        mMiniAppTimeout = miniAppTimeout;
    }

    /**
     * Registers the entry in state 1 with its parent item before parsing starts. With an empty URL
     * no parse starts, and the entry stays in state 1 until it is removed.
     */
    public void warmUpMiniApp(int warmId, MiniAppParams params, JSViewItem parent) {
        final WarmUpInfo warmUpInfo = new WarmUpInfo();
        warmUpInfo.setWarmUpState(1);
        warmUpInfo.setParent(parent);
        mWarmUpPool.put(warmId, warmUpInfo);

        if (!TextUtils.isEmpty(params.getUrl())) {
            JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(
                    Uri.parse(params.getUrl()),
                    null,
                    new UrlCallback(this, warmId, warmUpInfo, params));
        }
    }

    /**
     * Runs now if a matching core is ready. Otherwise it starts a silent core load, unless one is
     * already loading for that range, and registers a listener that holds the same runnable and
     * WarmUpInfo.
     */
    public final void warmUpMiniAppInternal(final int warmId, final WarmUpInfo warmUpInfo, final MiniAppParams params) {
        WarmUpRunnable runnable = new WarmUpRunnable(this, warmUpInfo, params, warmId, 0);
        if (JSViewCoreManager.getInstance().isCoreReady(getContext(), params.getCoreVersionRange())) {
            runnable.run();
        } else {
            if (!JSViewCoreManager.getInstance().isCoreLoading(params.getCoreVersionRange())) {
                Log.i(TAG, "warmUpMiniAppInternal: warm load do load a new core.");
                params.syncCoreUpdateUrlToConfig();
                JSViewCoreManager.getInstance().loadCoreSilence(
                        (Application) getContext().getApplicationContext(),
                        params.getCoreVersionRange());
            }
            JSViewCoreManager.getInstance().registerWholeCoreLoadingStateListener(
                    new WarmUpListener(this, runnable, warmUpInfo, params));
        }
    }

    /**
     * The entry leaves the pool first, whatever its state, and an unknown id does nothing. State 1
     * becomes 2, so the later run does a normal load. State 3 with stored params is opened in a
     * new tab when a controller is set. Any other state, for example 5 after the run, attaches the
     * prepared item.
     */
    public void warmLoadMiniApp(int warmId, MiniAppParams params) {
        final WarmUpInfo warmUpInfo = mWarmUpPool.get(warmId);
        mWarmUpPool.remove(warmId);
        if (warmUpInfo != null) {
            if (warmUpInfo.getWarmUpState() == 3) {
                if (mJsViewController != null) {
                    if (warmUpInfo.getParams() != null) {
                        mJsViewController.openMiniAppInNewTab(warmUpInfo.getParams());
                    }
                }
            } else if (warmUpInfo.getWarmUpState() == 1) {
                warmUpInfo.setWarmUpState(2);
            } else {
                warmLoadMiniAppInternal(warmUpInfo, params);
            }
        }
    }

    /**
     * A null observer is ignored; the set is changed under the same lock that notifyLoadFail takes
     * when it copies it.
     */
    public void registerMiniAppObserver(MiniAppObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (mMiniAppObservers) {
            mMiniAppObservers.add(observer);
        }
    }

    public void unregisterMiniAppObserver(MiniAppObserver observer) {
        synchronized (mMiniAppObservers) {
            mMiniAppObservers.remove(observer);
        }
    }

    /**
     * A null callback is ignored; the lock matches the one every notification loop takes when it
     * snapshots the collection.
     */
    public void registerMiniAppLifecycleCallback(MiniAppLifecycleCallback observer) {
        if (observer == null) {
            return;
        }
        synchronized (mMiniAppLifecycleCallbacks) {
            mMiniAppLifecycleCallbacks.add(observer);
        }
    }

    public void unregisterMiniAppLifecycleCallback(MiniAppLifecycleCallback observer) {
        synchronized (mMiniAppLifecycleCallbacks) {
            mMiniAppLifecycleCallbacks.remove(observer);
        }
    }
}
