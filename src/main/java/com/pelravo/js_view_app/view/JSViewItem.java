/*
 * Hosts one MiniApp's JsView inside a FrameLayout and drives its whole load cycle.
 * ensureCoreThenRun waits until the required core is ready, then loadMiniApp builds the JsView,
 * wires the bridges and ack listeners, starts loading and arms a timeout on the main handler. Ack
 * events from the JsView advance mLoadState, resize the view and handle unconsumed exit keys. On
 * failure, loadBackUpParams and reload(MiniAppParams) retry from backup sources that share the
 * current core; otherwise notifyLoadFail turns the last load state into an error code.
 * onLoadSuccess delivers queued events, and detaching from the window unregisters every system
 * listener and calls release.
 */
package com.pelravo.js_view_app.view;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.b_2;

import cn.seldanix.process_utils.NetConnectionHelper;

import com.solvetra.jsview.AckEventListener;
import com.solvetra.jsview.EventPack;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.shared_defined.AckEventDefine;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewController;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.RuntimeBridgeCustom;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.bridge.JsViewSystemInfoBridge;
import com.pelravo.js_view_app.bridge.web.JSViewWebBridge;
import com.pelravo.js_view_app.jContentShellJBridge;
import com.pelravo.js_view_app.jDownloadManager;
import com.pelravo.js_view_app.parser.MiniAppParamsCache;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.PageStatusListener;

import app.jsview.callbacks.ActivityLifecycleForwarder;
import app.jsview.callbacks.AppConfigRunnable;
import app.jsview.callbacks.JSViewItemPageListener;
import app.jsview.callbacks.JSViewItemTaskRunnable;
import app.jsview.callbacks.JSViewPluginBridge;
import app.jsview.callbacks.ReloadForwarder;
import app.jsview.callbacks.RuntimeExceptionForwarder;

import app.plugin.DownloadCallback;
import app.plugin.PluginBridge;
import app.plugin.PluginManager;

import model.PluginEntity;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves one MiniApp: the JsView is created once by loadMiniApp and then lives as
 * long as the MiniApp, and later source changes go through reload instead of a new view.
 */
public class JSViewItem extends FrameLayout {
    private static final String TAG = "JSViewItem";
    /**
     * Registered in onAttachedToWindow for package added, install failure and package removed
     * broadcasts, and unregistered in onDetachedFromWindow, so it receives them only while the
     * view is attached.
     */
    private final BroadcastReceiver mInstallReceiver = new b_2(2, this);

    private static final String SYSTEM_MINI_APP_SIGN_MD5 = "617a4e5ebebcb031206b8885c723290b";
    /**
     * Progress stages in the order handleLoadMiniAppAction reports them. notifyLoadFail maps the
     * last stage reached to an error code; for example, a failure while still at 3 (engine JS
     * loaded) is reported as a main JS download timeout.
     */
    public static final int LOAD_STATE_NONE = 0;
    public static final int LOAD_STATE_SYSTEM_JS_LOADED = 1;
    public static final int LOAD_STATE_ENGINE_JS_DOWNLOADED = 2;
    public static final int LOAD_STATE_ENGINE_JS_LOADED = 3;
    public static final int LOAD_STATE_MAIN_JS_DOWNLOADED = 4;
    public static final int LOAD_STATE_MAIN_JS_LOADED = 5;
    public static final int LOAD_STATE_APP_JS_START = 6;
    /** Core is being loaded; load state for fail callback. */
    public static final int LOAD_STATE_CORE_LOADING = -1;
    /**
     * Load timeout in milliseconds (40000 = 40 s), used when loadMiniApp and both reload overloads
     * post mTimeoutRunnable; setMiniAppTimeout affects only posts made after it is called.
     */
    private int mMiniAppTimeout = 40000;
    /**
     * Params of the source the JsView is loading now. It starts as the MiniApp's own params and is
     * replaced by reload(MiniAppParams); both reload paths compare its core version range with the
     * backup's range.
     */
    public MiniAppParams mCurrentParams;
    /** Current params being loaded (for auto-switch: set in notifyBackupAddressSwitching when loading from backup). */
    private MiniAppParams mActiveLoadParams;
    public MiniApp mMiniApp;
    public boolean ignoreBackgroundState;
    /**
     * While true, emitEvent queues events in mMessage instead of sending them, and loadMiniApp
     * skips the timeout and onStartLoad; onAttachedToWindow clears it.
     */
    public boolean mIsWarmUp;
    public boolean mIsSystemTvMiniAPP;
    /**
     * Set when loadMiniApp registers them on the JsView; release recycles each one that is
     * non-null.
     */
    private AckEventListener mJsContextAck, mExitActionAck, mAspectRatioAck;
    /**
     * Cleared, together with the release-listener map, by release and by the "reset" act.
     */
    public final Map<String, Map<String, Object>> mNetStateListenerMap = new HashMap<>();
    /**
     * Each value holds a reflective "listener" Method and its receiver under "object"; release
     * invokes them with RELEASE and a "reset" act invokes them with RELOAD, and both then clear
     * the map.
     */
    public final Map<String, Map<String, Object>> mMiniAppReleaseListenerMap = new HashMap<>();
    /**
     * Extra ack listeners keyed by name; release recycles all of them and then empties the map.
     */
    public final Map<String, AckEventListener> mAckEventMap = new HashMap<>();
    public jContentShellJBridge mJContentShellJBridge;
    private JSViewWebBridge mJSViewWebBridge;
    public JsViewRuntimeBridge mJsvRuntimeBridge;
    private RuntimeBridgeCustom mRuntimeBridgeCustom;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private PluginManager mPluginManager;
    private PluginBridge mPluginBridge;
    /**
     * Shared by the content shell bridge and the runtime bridge that loadMiniApp enables, so both
     * report page status to this item.
     */
    private final PageStatusListener mPageStateListener = new JSViewItemPageListener(this);
    /**
     * Timeouts, deferred core runnables, backup parse results and popup resizing are all posted
     * here, so they run on the main thread.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 until the aspect-ratio ack delivers the JS content size; configRatio does nothing while
     * mJsHeight is still negative.
     */
    private int mJsWidth = -1;
    private int mJsHeight = -1;
    /**
     * Read by emitEvent and onAttachedToWindow to decide whether events can go straight to the
     * JsView; both reload overloads reset it to false.
     */
    public boolean mLoaded;
    /**
     * Package-private so the core loading listener can read it; inside this class it is changed
     * only by setLoadState and by the reset at the start of loadMiniApp.
     */
    int mLoadState = LOAD_STATE_NONE;
    public boolean mUseTexture;
    /**
     * ensureCoreThenRun registers it with JSViewCoreManager when it has to wait, and
     * clearPendingCoreWait unregisters it.
     */
    private final JSViewCoreManager.CoreLoadingStateListener mCoreLoadingStateListener =
            new JSViewCoreLoadListener(this);

    /**
     * mPendingCoreVersion being non-null is the marker that a core wait is pending. Unregistering
     * the listener and clearing all four pending fields means a late core result cannot run a
     * stale runnable or report failure for a MiniApp that is no longer waiting. Called before a
     * new wait starts and from release.
     */
    final void clearPendingCoreWait() {
        if (mPendingCoreVersion != null) {
            JSViewCoreManager.getInstance().unregisterWholeCoreLoadingStateListener(mCoreLoadingStateListener);
            mPendingCoreVersion = null;
            mPendingCoreRunnable = null;
            mPendingMiniAppForFail = null;
            mPendingBackupParamsForReload = null;
        }
    }
    /**
     * These four fields are always set together by ensureCoreThenRun and read by the core loading
     * listener when the core result arrives.
     */
    String mPendingCoreVersion;
    Runnable mPendingCoreRunnable;
    MiniApp mPendingMiniAppForFail;
    MiniAppParams mPendingBackupParamsForReload;
    /**
     * When set, the timeout runnable is posted again once the window becomes visible.
     */
    public boolean mNeedCallFail;
    public Bundle mAppConfig;
    /**
     * Posted with mMiniAppTimeout after a load or reload, posted at once on "bootFailed",
     * re-posted 10 s after the window becomes visible when mNeedCallFail is set, and removed on
     * detach.
     */
    public final Runnable mTimeoutRunnable = new JSViewItemTaskRunnable(this, 0);

    /**
     * Registered with NetConnectionHelper while the view is attached and visible, and removed when
     * it is hidden or detached.
     */
    private final Runnable mNetChangeCallback = new JSViewItemTaskRunnable(this, 1);
    /**
     * Passed to prepareAppConfig when loadMiniApp starts, and again once the main JS has been
     * read.
     */
    private final Runnable mOnAppConfigReady = new AppConfigRunnable(this);
    /**
     * Handed to the JsView constructor in loadMiniApp as its runtime exception handler.
     */
    private final JsView.JsViewOnRuntimeException mInternalOnJSViewRuntimeException =
            new RuntimeExceptionForwarder(this);
    public OnJSViewRuntimeException mOnJSViewRuntimeException;
    private OnUnHandleKeyListener mOnUnHandleKeyListener;
    /**
     * Created in viewContainerInit, both with visibility GONE: the background container is added
     * below the JsView and the front container above it.
     */
    public FrameLayout mBackgroundContainer;
    public FrameLayout mFrontContainer;
    /**
     * Events that arrive before the load is complete, or during a warm-up, wait here keyed by
     * event name, so a later value for the same key replaces an earlier one. onLoadSuccess sends
     * them and clears the map.
     */
    private final Map<String, EventPack> mMessage = new HashMap<>();

    public JSViewItem(@NonNull Context context) {
        super(context);
    }

    /**
     * The only constructor that sets the MiniApp, which loadMiniAppWhenCoreReady() and
     * loadMiniAppWhenCoreReady(boolean) need.
     */
    public JSViewItem(@NonNull Context context, @NonNull MiniApp miniApp) {
        super(context);
        this.mMiniApp = miniApp;
    }

    public JSViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JSViewItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public MiniApp getMiniApp() {
        return this.mMiniApp;
    }

    public JSViewController getJsViewController() {
        return this.mJsViewController;
    }

    private JSViewController mJsViewController;
    /**
     * Must be set before loadMiniApp runs to receive onJsViewAttached and onStartLoad for the
     * first load.
     */
    JSViewItemStateListener mJsViewItemStateListener;

    public void setJsViewController(JSViewController jsViewController) {
        this.mJsViewController = jsViewController;
    }

    public void setJsViewItemStateListener(JSViewItemStateListener jsViewItemStateListener) {
        this.mJsViewItemStateListener = jsViewItemStateListener;
    }

    public MiniAppParams getCurrentParams() {
        return mCurrentParams;
    }

    /**
     * Callbacks are made on the thread that calls the reporting method. onLoadProgress receives
     * one of the LOAD_STATE values, including -1 while the core is loading.
     */
    public interface JSViewItemStateListener {
        void onStartLoad(@NonNull JSViewItem jsViewItem);
        void onJsViewAttached(@NonNull JSViewItem jsViewItem);
        void onLoadProgress(@NonNull JSViewItem jsViewItem, int i);
        void onLoadSuccess(@NonNull JSViewItem jsViewItem);
        void onLoadFail(@NonNull JSViewItem jsViewItem, int i);
        void onVisibleReady(@NonNull JSViewItem jsViewItem);
        /**
         * Called when auto-switch to a backup source (timeout or parse failure).
         * UI can show a prompt e.g. "Switched to backup source", optionally dismissed after a delay.
         *
         * @param jsViewItem        The JSViewItem
         * @param previousParams    Previous source (main or initial backup)
         * @param currentParams     Current source (backup being loaded)
         */
        void onBackupAddressSwitching(@NonNull JSViewItem jsViewItem,
                                      @Nullable MiniAppParams previousParams,
                                      @NonNull MiniAppParams currentParams);
    }

    /**
     * Ensures the wholecore for the given core_version range is loaded, then runs the callback.
     * If the core is already loaded, runs immediately. Otherwise triggers core loading (if not
     * already triggered) and waits for the core loading result callback.
     * Stores pendingRunnable, pendingMiniAppForFail, and pendingBackupParamsForReload for use
     * by the core loading state listener.
     *
     * @param coreVersionRange core version range to wait for.
     * @param paramsForUpdateUrl When core needs to be loaded, params.syncCoreUpdateUrlToConfig() is called before loadCore; can be null.
     * @param pendingRunnable Runnable to run after core is ready.
     * @param pendingMiniAppForFail MiniApp for onLoadFail on core load failure; null if not needed.
     * @param pendingBackupParamsForReload Params for notifyBackupAddressSwitching after core fail; null if not needed.
     */
    public final void ensureCoreThenRun(String coreVersionRange, MiniAppParams paramsForUpdateUrl,
            Runnable pendingRunnable, @Nullable MiniApp pendingMiniAppForFail,
            @Nullable MiniAppParams pendingBackupParamsForReload) {
        Context context = getContext();
        JSViewCoreManager manager = JSViewCoreManager.getInstance();
        // Even when the core is already loaded, the runnable is posted and not run inline, so it
        // runs on the main thread after the current call returns, and no pending state is
        // recorded.
        if (manager.isCoreReady(context, coreVersionRange)) {
            mMainHandler.post(pendingRunnable);
            return;
        }
        // Only one wait can be pending at a time: a second call before the core result arrives
        // replaces the first call's runnable and failure targets.
        clearPendingCoreWait();
        mPendingCoreVersion = coreVersionRange;
        mPendingCoreRunnable = pendingRunnable;
        mPendingMiniAppForFail = pendingMiniAppForFail;
        mPendingBackupParamsForReload = pendingBackupParamsForReload;
        // Marking the state as core loading means that if the core fails, notifyLoadFail reports a
        // core load failure instead of a JS timeout.
        setLoadState(LOAD_STATE_CORE_LOADING);
        manager.registerWholeCoreLoadingStateListener(mCoreLoadingStateListener);
        // If another caller has already started loading this range, registering the listener is
        // enough; loadCore is not triggered a second time.
        if (manager.isCoreLoading(coreVersionRange)) {
            return;
        }
        if (paramsForUpdateUrl != null) {
            paramsForUpdateUrl.syncCoreUpdateUrlToConfig();
        }
        manager.loadCore((Application) context.getApplicationContext(), coreVersionRange);
    }

    /**
     * Throws if a JsView already exists, because getJsView reads the MiniApp's view, which this
     * method sets, so a second call on the same item fails.
     */
    public void loadMiniApp(MiniApp miniApp, boolean isWarmUp) {
        if (getJsView() != null) {
            throw new IllegalStateException(
                    "loadMiniApp() can only be called once");
        }
        // Resets progress and records the start time; loadBackUpParams compares backup start times
        // with this stamp to decide whether the main source may be retried.
        mLoadState = LOAD_STATE_NONE;
        mIsWarmUp = isWarmUp;
        mMiniApp = miniApp;
        mCurrentParams = miniApp.getParams();
        mCurrentParams.setStartLoadTime(SystemClock.elapsedRealtime());
        // The JsView is tied to the core version range here, which is why later reloads must keep
        // the same range.
        JsView jsView = new JsView(getContext(),
                miniApp.getParams().getCoreVersionRangeWithDefault(),
                mInternalOnJSViewRuntimeException);
        mMiniApp.setJsView(jsView);

        if (mMiniApp.getParams().isEnableAntiAliasing()) {
            Log.d("JSViewItem", "enable anti aliasing");
            getJsView().enableAntiAliasing(true);
        }

        // Texture canvas mode is used only when the app config has "canvasViewMode" set to 1;
        // mUseTexture records that choice.
        if (JSViewApp.getInstance().hasConfig("canvasViewMode") &&
                JSViewApp.getInstance().getIntConfig("canvasViewMode") == 1) {
            Log.d("JSViewItem", "setCanvasViewMode:texture");
            mUseTexture = true;
            getJsView().setCanvasViewMode("texture");
        }

        // The fixed size is given as "WxH", so "1280x720" gives setUiFixedSize(1280, 720); a
        // malformed value is printed and ignored, and the view keeps its normal size.
        if (!TextUtils.isEmpty(mMiniApp.getParams().getUIFixedSize())) {
            try {
                String[] split = mMiniApp.getParams().getUIFixedSize().split("x");
                int width = Integer.parseInt(split[0]);
                int height = Integer.parseInt(split[1]);
                jsView.setUiFixedSize(width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 设置是否显示帧率 fps
        jsView.enableFpsDisplay(miniApp.getParams().isShowFPS());
        // The view tree must exist before the bridges and focus requests below, because they act
        // on the JsView once it has been added to this layout.
        viewContainerInit(jsView);

        // Focus is requested only when this item is in the current focus chain, so loading in the
        // background does not take focus.
        if (Common.isInFocusChain(getContext(), this)) {
            jsView.requestFocus();
        }

        // 启用document 状态
        mJContentShellJBridge = jContentShellJBridge.enableBridge(getContext(), this, mPageStateListener);
        // 启用下载控制
        jDownloadManager.enableBridge(getContext(), getJsView());
        //启用 JRuntime
        mJsvRuntimeBridge = JsViewRuntimeBridge.enableBridge(getContext(), this, mPageStateListener);
        if (mJsvRuntimeBridge != null) {
            mJsvRuntimeBridge.setRuntimeBridgeCustom(mRuntimeBridgeCustom);
        }
        // Enable mini app Web bridge
        mJSViewWebBridge = new JSViewWebBridge(this);
        jsView.addJavascriptInterface(mJSViewWebBridge, "JSViewWebBridge");

        // Enable mini app SystemInfo bridge
        JsViewSystemInfoBridge.enableBridge(getContext(), getJsView());
        // The plugin bridge is exposed to JS only if setPluginManager was called before loading;
        // the same callback is given to the manager and the bridge.
        if (mPluginManager != null) {
            JSViewPluginBridge pluginBridgeCallback = new JSViewPluginBridge(this);
            mPluginManager.pluginBridgeCallback = pluginBridgeCallback;
            mPluginBridge = new PluginBridge(mPluginManager.context, mPluginManager.activity, pluginBridgeCallback, mPluginManager);
            // Enable plugin manager bridge
            getJsView().addJavascriptInterface(mPluginBridge, "jPluginManagerBridge");
        }

        // A warm-up only preloads the engine and app URLs: no timeout is armed and onStartLoad is
        // not sent.
        if (isWarmUp) {
            mMiniApp.getJsView().warmUp(mMiniApp.getParams().getEngineUrl(), mMiniApp.getParams().getUrl());
        } else {
            // Without an engine URL the app URL is loaded on its own; otherwise both are passed so
            // the engine loads first.
            if (TextUtils.isEmpty(mMiniApp.getParams().getEngineUrl())) {
                Log.d("JSViewItem", "mEngineUrl is empty");
                mMiniApp.getJsView().loadUrl(mMiniApp.getParams().getUrl());
            } else {
                mMiniApp.getJsView().loadUrl2(mMiniApp.getParams().getEngineUrl(), mMiniApp.getParams().getUrl());
            }
            // On KitKat and later the timeout is armed only if the view is already attached; on
            // older versions isAttachedToWindow is not available, so a non-null context is the
            // only condition.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAttachedToWindow()) {
                    mMainHandler.postDelayed(mTimeoutRunnable, mMiniAppTimeout);
                }
            } else {
                if (getContext() != null) {
                    mMainHandler.postDelayed(mTimeoutRunnable, mMiniAppTimeout);
                }
            }
        }

        // The aspect-ratio and JS-context listeners use an empty third argument while the exit
        // listener uses "*"; all three are recycled in release.
        mAspectRatioAck =  getJsView().listenerToAckEvent(AckEventDefine.CATEGORY_VIEW, AckEventDefine.TYPE_APP_ASPECT_RATIO_CHANGE, "", bundle -> applyJsViewSize(bundle));

        mJsContextAck =  getJsView().listenerToAckEvent(AckEventDefine.CATEGORY_JSC, AckEventDefine.TYPE_JS_CONTEXT_LIFECYCLE, "", bundle -> handleLoadMiniAppAction(bundle));

        mExitActionAck = getJsView().listenerToAckEvent(AckEventDefine.CATEGORY_EXCEPTION,  AckEventDefine.TYPE_EXCEPTION_UNHANDLED_EXIT_ACTION,"*", bundle -> handleUnhandledExitAction(bundle));
        // Prepare appConfig
        getJsView().prepareAppConfig(mOnAppConfigReady);
        // Enable miniapp reload
        mMiniApp.setReloadAble(new ReloadForwarder(this));
        mMiniApp.setState(MiniApp.STATE_LOADING);
        if (mJsViewItemStateListener != null && !isWarmUp) {
            mJsViewItemStateListener.onStartLoad(this);
        }
    }

    public void loadMiniApp(MiniApp miniApp) {
        loadMiniApp(miniApp, false);
    }

    public void loadMiniAppWhenCoreReady() {
        loadMiniAppWhenCoreReady(false);
    }

    /**
     * Needs the MiniApp set by the constructor. The MiniApp is the failure target if the core
     * cannot load, and no backup params are passed, so a core failure here does not start a backup
     * switch.
     */
    public void loadMiniAppWhenCoreReady(boolean warmUp) {
        MiniApp miniApp = mMiniApp;
        if (miniApp == null) {
            throw new IllegalStateException("MiniApp not set. Use new JSViewItem(context, miniApp) or loadMiniAppWhenCoreReady(MiniApp).");
        }
        ensureCoreThenRun(miniApp.getParams().getCoreVersionRangeWithDefault(), miniApp.getParams(),
                () -> loadMiniAppOnCoreReadyAgain(miniApp, warmUp), miniApp, null);
    }

    public void loadMiniAppWhenCoreReady(MiniApp miniApp) {
        loadMiniAppWhenCoreReady(miniApp, false);
    }

    /**
     * Same as the overload above but with a MiniApp given by the caller; loadMiniApp stores it in
     * mMiniApp once the core is ready.
     */
    public void loadMiniAppWhenCoreReady(MiniApp miniApp, boolean warmUp) {
        MiniAppParams params = miniApp.getParams();
        ensureCoreThenRun(params.getCoreVersionRangeWithDefault(), params,
                () -> loadMiniAppOnCoreReady(miniApp, warmUp), miniApp, null);
    }
    public interface OnUnHandleKeyListener {
        boolean onUnHandleKey(String keyCode, String keyEvent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetConnectionHelper.doInit(getContext().getApplicationContext());
        NetConnectionHelper.registerNetStatusListener(mNetChangeCallback);

        // Package broadcasts carry a package URI, so the "package" data scheme is needed for the
        // filter to match them.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.INSTALL_FAILURE");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        // From API 26 the receiver is registered through ContextCompat with an explicit
        // RECEIVER_EXPORTED flag; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.core.content.ContextCompat.registerReceiver(getContext(), mInstallReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(mInstallReceiver, filter);
        }

        // Activity lifecycle events are forwarded only when the view was created with an Activity
        // context; the callback is registered on the Application.
        if (getContext() instanceof Activity) {
            mActivityLifecycleCallbacks = new ActivityLifecycleForwarder(this);
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        // A warm-up that finished loading while detached reports success now. Clearing mIsWarmUp
        // first lets emitEvent deliver directly.
        boolean warmUpLoaded = mIsWarmUp && mLoaded;
        mIsWarmUp = false;
        if (warmUpLoaded) {
            onLoadSuccess();
        }
        // Focus is requested again here because a JsView created while detached could not take
        // focus at that time.
        View view = getJsView();
        if (view != null && Common.isInFocusChain(getContext(), this)) {
            view.requestFocus();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetConnectionHelper.unregisterNetStatusListener(mNetChangeCallback);
        getContext().unregisterReceiver(this.mInstallReceiver);
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        if (mActivityLifecycleCallbacks != null) {
            ((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
        release();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.i(TAG, "onVisibilityChanged:" + changedView + " " + visibility + " " + getVisibility());
        // The reported visibility belongs to changedView, which may be an ancestor; notifications
        // that don't match this view's own visibility are ignored.
        if (visibility != getVisibility()) return;
        JsView jsView = getJsView();
        // Only changes to this view itself are handled: the JsView, the network listener and the
        // runtime bridge follow its visibility.
        if (changedView == this) {
            if (jsView != null) {
                jsView.toggleViewVisible(visibility);
            }
            if (visibility == View.VISIBLE) {
                NetConnectionHelper.registerNetStatusListener(mNetChangeCallback);
            } else {
                NetConnectionHelper.unregisterNetStatusListener(mNetChangeCallback);
            }
            if (mJsvRuntimeBridge != null) {
                if (visibility == View.VISIBLE) {
                    mJsvRuntimeBridge.onShow();
                } else {
                    mJsvRuntimeBridge.onHide();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged:" + w + " " + h + " " + oldw + " " + oldh);
        configRatio();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE && mNeedCallFail) {
            mNeedCallFail = false;
            mMainHandler.postDelayed(this.mTimeoutRunnable, 10000);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mMiniApp == null || TextUtils.isEmpty(mMiniApp.getParams().getUIFixedRatio())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            String[] split = mMiniApp.getParams().getUIFixedRatio().split(":");
            if (split.length == 2) {
                int ratioWidth = Integer.parseInt(split[0]);
                int ratioHeight = Integer.parseInt(split[1]);
                float ratio = ((float) ratioWidth) / ((float) ratioHeight);
                float currentRatio = (float) width / (float) height;
                if (currentRatio == ratio) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else if (currentRatio > ratio) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int) (ratio * (float) height), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    );
                } else {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int) ((float) width / ratio), MeasureSpec.EXACTLY)
                    );
                }
            }
        }
    }

    public void ignoreBackgroundState(boolean ignore) {
        this.ignoreBackgroundState = ignore;
    }

    /**
     * Value in milliseconds; it applies to timeouts posted after this call, not to one already
     * pending.
     */
    public void setMiniAppTimeout(int timeOut) {
        this.mMiniAppTimeout = timeOut;
    }

    public void setOnJSViewRuntimeException(OnJSViewRuntimeException onJSViewRuntimeException) {
        this.mOnJSViewRuntimeException = onJSViewRuntimeException;
    }

    public void setOnUnHandleKeyListener(OnUnHandleKeyListener onUnHandleKeyListener) {
        this.mOnUnHandleKeyListener = onUnHandleKeyListener;
    }

    @Deprecated
    public void setRuntimeBridgeCustom(RuntimeBridgeCustom runtimeBridgeCustom) {
        mRuntimeBridgeCustom = runtimeBridgeCustom;
    }

    public void setPluginManager(PluginManager pluginManager) {
        mPluginManager = pluginManager;
    }

    /**
     * max_width and max_height are fractions of the real display size and aspect is width over
     * height. On a 1920x1080 display with 0.5, 0.5 and 16/9, the box is 960 x 540; "right" and
     * "bottom" put it at left 960 and top 540, and no keyword centers it at 480, 270. "left" is
     * checked before "right" and "top" before "bottom".
     */
    public void popupResizePosition(String alignInfo, double max_width, double max_height, double aspect) {
        // A null align or any zero value is logged and the request dropped, which also prevents
        // dividing by zero aspect or height below.
        if (alignInfo == null || max_width == 0 || max_height == 0 || aspect == 0) {
            SentryLogcatAdapter.e(TAG, "Error: mistake input: align=" + alignInfo + " max_width=" + max_width + " max_height=" + max_height + " aspect=" + aspect);
            return;
        }
        // Layout params are changed on the main handler, because callers may call this from
        // another thread.
        mMainHandler.post(() -> {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point outSize = new Point();
            display.getRealSize(outSize);
            int layoutWidth = outSize.x;
            int layoutHeight = outSize.y;
            int width = (int) Math.floor((double) layoutWidth * max_width);
            int height = (int) Math.floor((double) layoutHeight * max_height);
            // Shrinks whichever side is too long, so the box fits within both limits at the
            // requested aspect.
            if ((double) width / (double) height > aspect) {
                width = (int) ((double) height * aspect);
            } else {
                height = (int) ((double) width / aspect);
            }
            int left = 0;
            if (alignInfo.contains("left")) {
                left = 0;
            } else if (alignInfo.contains("right")) {
                left = layoutWidth - width;
            } else {
                left = (layoutWidth - width) / 2;
            }

            int top = 0;
            if (alignInfo.contains("top")) {
                top = 0;
            } else if (alignInfo.contains("bottom")) {
                top = layoutHeight - height;
            } else {
                top = (layoutHeight - height) / 2;
            }

            // Uses absolute top-left margins, replacing the gravity set in viewContainerInit, and
            // makes the JsView visible once it is positioned.
            FrameLayout.LayoutParams frameLayoutParams = (LayoutParams) getJsView().getLayoutParams();
            frameLayoutParams.setMargins(left, top, 0, 0);
            frameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            frameLayoutParams.width = width;
            frameLayoutParams.height = height;
            Log.d(TAG, "popupRelativePosition " +
                    " window width=" + layoutWidth + " window height=" +
                    layoutHeight + " left=" + left + " top=" + top + "" +
                    " width=" + width + " height=" + height);
            getJsView().setLayoutParams(frameLayoutParams);
            getJsView().setVisibility(VISIBLE);
        });
    }

    /**
     * Fits the JS content size into this item while keeping its aspect. With the item at 1920x1080
     * and content at 1280x960 (ratio 1.33 against 1.78), the height is 1080 and the width
     * 1080*1280/960 = 1440. The multiplication is done before the integer division so little
     * precision is lost.
     */
    private void configRatio() {
        Log.d(TAG, "configRatio:" + mJsWidth + "x" + mJsHeight);
        if (mJsHeight < 0 || getJsView() == null) {
            return;
        }
        float layoutRatio = (float) getWidth() / (float) getHeight();
        int width;
        int height;
        if (((float) mJsWidth / (float) mJsHeight) > layoutRatio) {
            width = getWidth();
            height = width * mJsHeight / mJsWidth;
        } else {
            height = getHeight();
            width = height * mJsWidth / mJsHeight;
        }
        Log.d(TAG, width + "x" + height);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getJsView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        getJsView().setLayoutParams(layoutParams);

        // Posted on the JsView so the follow-up task runs after the new layout params have been
        // applied.
        getJsView().post(new JSViewItemTaskRunnable(this, 2));
    }

    /**
     * Stacks three children in order: the background container, the JsView, then the front
     * container, so the front container draws over the JsView.
     */
    private void viewContainerInit(JsView jsView) {
        FrameLayout.LayoutParams mFrameLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackgroundContainer = new FrameLayout(getContext());
        addView(mBackgroundContainer, mFrameLayout);
        mBackgroundContainer.setVisibility(GONE);
        LayoutParams mJsViewLayout = null;
        // The "mini" size mode starts the JsView at 1x1 pixels; popupResizePosition or configRatio
        // can give it a real size later.
        if("mini".equals(getMiniApp().getParams().getSizeMode())){
            mJsViewLayout = new LayoutParams(1, 1, Gravity.CENTER);
        }else{
            mJsViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        jsView.setFocusableInTouchMode(true);
        addView(jsView, mJsViewLayout);
        mFrontContainer = new FrameLayout(getContext());
        addView(mFrontContainer, mFrameLayout);
        mFrontContainer.setVisibility(GONE);
        if (mJsViewItemStateListener != null) {
            mJsViewItemStateListener.onJsViewAttached(this);
        }
    }

    @Nullable
    public JsView getJsView() {
        return mMiniApp != null ? mMiniApp.getJsView() : null;
    }

    @Nullable
    public String getMiniAppIcon() {
        // These app-info getters expect mMiniApp to be set and return null until the MiniApp has
        // app info.
        return mMiniApp.getAppInfo() != null ? mMiniApp.getAppInfo().getAppIcon() : null;
    }

    @Nullable
    public String getMiniAppName() {
        // The name from app info wins only when it is non-empty; otherwise the name from the
        // launch params is used.
        return mMiniApp.getAppInfo() != null && !TextUtils.isEmpty(mMiniApp.getAppInfo().getAppName())
                ? mMiniApp.getAppInfo().getAppName()
                : mMiniApp.getParams().getAppName();
    }

    public ArrayList<String> getMiniAppSignature() {
        return mMiniApp.getAppInfo() != null ? mMiniApp.getAppInfo().getAppSignature() : null;
    }

    @Nullable
    public ArrayList<String> getMiniAppSignatureMD5() {
        return mMiniApp.getAppInfo() != null ? mMiniApp.getAppInfo().getAppSignatureMd5() : null;
    }

    @Nullable
    public String getMiniAppTitle() {
        return mMiniApp.getAppInfo() != null ? mMiniApp.getAppInfo().getAppTitle() : null;
    }

    @Nullable
    public String getMiniAppVersion() {
        return mMiniApp.getAppInfo() != null ? mMiniApp.getAppInfo().getAppVersion() : null;
    }

    /**
     * Tears down everything loadMiniApp wired and cancels any pending core wait; it runs on
     * detach.
     */
    public void release() {
        if (mJsContextAck != null)
            mJsContextAck.recycle();
        if (mExitActionAck != null)
            mExitActionAck.recycle();
        if (mAspectRatioAck != null)
            mAspectRatioAck.recycle();
        for (AckEventListener ackEventListener : mAckEventMap.values()) {
            ackEventListener.recycle();
        }
        mAckEventMap.clear();
        if (mJsvRuntimeBridge != null) {
            mJsvRuntimeBridge.release();
        }
        if (mJSViewWebBridge != null) {
            mJSViewWebBridge.release();
        }
        // For each plugin entity this bridge cached, its callbacks are removed from the shared
        // entity held by PluginManager, looked up in the preload map or the plugin map depending
        // on the entity's preload flag. When a shared entity has no callbacks left, its download
        // task is cancelled, so downloads that other items still use keep running.
        if (mPluginBridge != null) {
            Set<String> keys = mPluginBridge.cachedEntities.keySet();
            if (!keys.isEmpty()) {
                for (String fileName : keys) {
                    PluginEntity tmpEntity = (PluginEntity) mPluginBridge.cachedEntities.get(fileName);
                    if (tmpEntity != null) {
                        String tmpName = tmpEntity.packageName;
                        //更新回调
                        ArrayList<DownloadCallback> callbackList = tmpEntity.callbacks;
                        if (callbackList != null && callbackList.size() > 0) {
                            // Iterates a copy, so removing callbacks from the shared entity cannot
                            // disturb this loop even when both lists are the same object.
                            for (DownloadCallback callback : new ArrayList<>(callbackList)) {
                                boolean isPreload = tmpEntity.preload;
                                PluginEntity manageEntity;
                                if (isPreload) {
                                    manageEntity = (PluginEntity) PluginManager.preLoadPluginMap.get(tmpName);
                                } else {
                                    manageEntity = (PluginEntity) PluginManager.pluginMap.get(tmpName);
                                }
                                if (manageEntity != null) {
                                    //如果回调存在，则移除
                                    ArrayList<DownloadCallback> tagCallbackList = manageEntity.callbacks;
                                    if (tagCallbackList != null && tagCallbackList.size() > 0) {
                                        manageEntity.callbacks.remove(callback);
                                    }
                                    //如果回调为空，则取消任务
                                    tagCallbackList = manageEntity.callbacks;
                                    if (tagCallbackList != null && tagCallbackList.size() <= 0) {
                                        PluginManager.cancelPluginTasks(tmpName, isPreload, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mPluginBridge.cachedEntities.clear();
        }
        // Each release listener is invoked reflectively with RELEASE (2); access and invocation
        // failures are printed, and the remaining listeners still run.
        for (Map<String, Object> map : mMiniAppReleaseListenerMap.values()) {
            try {
                Method method = (Method)map.get("listener");
                method.setAccessible(true);
                method.invoke(map.get("object"),RELEASE);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        mNetStateListenerMap.clear();
        mMiniAppReleaseListenerMap.clear();
        // Forgets the backup source, so the next switch reports the MiniApp's own params as the
        // previous source.
        mActiveLoadParams = null;
        clearPendingCoreWait();
    }

    /**
     * Reloads the current source: it restarts the timeout, marks the MiniApp as loading and
     * notifies onStartLoad before the JsView reloads.
     */
    public void reload() {
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mMainHandler.postDelayed(mTimeoutRunnable, mMiniAppTimeout);
        mLoaded = false;
        mMiniApp.setState(MiniApp.STATE_LOADING);
        if (mJsViewItemStateListener != null) mJsViewItemStateListener.onStartLoad(this);
        getJsView().reload();
    }

    /**
     * Every progress change goes through here so the listener sees each stage, including -1 set by
     * ensureCoreThenRun.
     */
    private void setLoadState(int state) {
        mLoadState = state;
        if (mJsViewItemStateListener != null) mJsViewItemStateListener.onLoadProgress(this, mLoadState);
    }

    /**
     * Maps each "act" string from the JS context lifecycle ack to the next load stage; unknown
     * acts are ignored.
     */
    private void handleLoadMiniAppAction(Bundle bundle) {
        Log.d(TAG, bundle.toString());
        String act = bundle.getString("act");
        Log.d(TAG, "act:" + act);
        switch (act) {
            case "systemJsLoaded":
                setLoadState(LOAD_STATE_SYSTEM_JS_LOADED);
                break;
            case "engineJsRead":
                setLoadState(LOAD_STATE_ENGINE_JS_DOWNLOADED);
                break;
            case "engineJsLoaded":
                setLoadState(LOAD_STATE_ENGINE_JS_LOADED);
                break;
            case "mainJsRead":
                setLoadState(LOAD_STATE_MAIN_JS_DOWNLOADED);
                // Main MiniApp js has been read
                mMiniApp.getJsView().prepareAppConfig(mOnAppConfigReady);
                break;
            case "mainJsLoaded":
                setLoadState(LOAD_STATE_MAIN_JS_LOADED);
                break;
            case "appJsStart":
                setLoadState(LOAD_STATE_APP_JS_START);
                break;
            // A JS context reset notifies release listeners with RELOAD (1) and then drops both
            // listener maps, so the new context has to register them again.
            case "reset": {
                Log.d(TAG, "listenerToAckEvent 1");
                for (Map<String, Object> map : mMiniAppReleaseListenerMap.values()) {
                    try {
                        Log.d(TAG, "listenerToAckEvent 2");
                        Method method = (Method)map.get("listener");
                        method.setAccessible(true);
                        method.invoke(map.get("object"), RELOAD);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                mMiniAppReleaseListenerMap.clear();
                mNetStateListenerMap.clear();
                break;
            }
            // Boot failure skips the wait: the pending timeout is removed and the same failure
            // handling is posted to run at once.
            case "bootFailed":
                mMainHandler.removeCallbacks(mTimeoutRunnable);
                mMainHandler.post(mTimeoutRunnable);
                break;
            default:
                break;
        }
    }

    /**
     * The unhandled-key listener gets the first chance; if it returns false, or there is none, a
     * back key press finishes the MiniApp.
     */
    private void handleUnhandledExitAction(Bundle bundle) {
        String reason = bundle.getString("reason");
        String comment = bundle.getString("comment");
        Log.d(TAG, "Found unhandled exit action reason=" + reason + "," + "comment=" + comment);

        boolean processed = mOnUnHandleKeyListener != null && mOnUnHandleKeyListener.onUnHandleKey(reason, comment);
        if (!processed) {
            // 主动调用MiniApp类的finish()方法，关闭目前的MiniApp。
            if ("backKey".equals(reason) && "keyDown".equals(comment)) {
                getMiniApp().finish(true);
            }
        }
    }

    private void applyJsViewSize(Bundle bundle) {
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        mJsWidth = width;
        mJsHeight = height;
        configRatio();
    }


    /**
     * A running JsView cannot change core, so a backup with a different core version range is
     * reported as a failed switch followed by a load failure.
     */
    private void reloadFromBackupParams(MiniAppParams backupParams) {
        if (!mCurrentParams.getCoreVersionRangeWithDefault().equals(backupParams.getCoreVersionRangeWithDefault())) {
            SentryLogcatAdapter.e(TAG, "reload: core is different");
            notifyBackupAddressSwitching(null);
            notifyLoadFail();
            return;
        }
        reload(backupParams);
    }

    private void handleBackupParamsParsed(
            MiniAppParams backupParams, List pendingParams, int responseCode,
            MiniAppParams params, Collection headers) {
        // The parse result is handled on the main handler, so the state changes and listener
        // callbacks below run on the main thread.
        mMainHandler.post(() -> handleBackupParseResult(responseCode, params, backupParams, pendingParams));
    }

    private void reloadBackupParamsAfterCore(MiniAppParams params) {
        reloadFromBackupParams(params);
    }

    // Entry point for the deferred action that handles a backup parse result.
    public static void handleBackupParseResult(JSViewItem item, int i, MiniAppParams params, MiniAppParams backupParams, List pendingParams) {
        item.handleBackupParseResult(i, params, backupParams, pendingParams);
    }

    /**
     * A state other than 1, null params or an empty URL counts as a parse failure. The backup is
     * still reported as the source being switched to, and loadBackUpParams then picks the next
     * candidate, which is possible because this backup's start time was already refreshed.
     */
    private void handleBackupParseResult(int i, MiniAppParams params, MiniAppParams backupParams, List pendingParams) {
        if (i != 1 || params == null || TextUtils.isEmpty(params.getUrl())) {
            SentryLogcatAdapter.e(TAG, "loadBackUpParams: parse baseUrl fail, state=" + i);
            notifyBackupAddressSwitching(backupParams);
            loadBackUpParams(pendingParams);
            return;
        }
        // On success the parsed values are copied into the backup entry itself, so the list keeps
        // the resolved URL for later attempts; the core is then made ready before the reload.
        backupParams.replace(params);
        backupParams.setUrl(params.getUrl());
        notifyBackupAddressSwitching(backupParams);
        ensureCoreThenRun(backupParams.getCoreVersionRangeWithDefault(), backupParams,
                () -> reloadBackupParamsAfterCore(backupParams),
                getMiniApp(), backupParams);
    }

    /** Whether this MiniApp has backup list (backupList) and backup addresses can be specified. */
    private boolean hasBackupList() {
        // Backup switch notices are sent only for MiniApps whose params list at least one backup.
        if (mMiniApp == null || mMiniApp.getParams() == null) return false;
        List<MiniAppParams> list = mMiniApp.getParams().getBackupList();
        return list != null && !list.isEmpty();
    }

    /** Notify the caller that auto-switch to a backup source is occurring (if callback is set and MiniApp supports backups). */
    private void notifyBackupAddressSwitching(@Nullable MiniAppParams currentParams) {
        // The previous source is the last backup reported, or the MiniApp's own params if none has
        // been. A null current source means no backup is left. When the call returns early,
        // mActiveLoadParams is not updated.
        if (mJsViewItemStateListener == null || !hasBackupList()) return;
        MiniAppParams previous = mActiveLoadParams != null ? mActiveLoadParams
                : (mMiniApp != null ? mMiniApp.getParams() : null);
        mActiveLoadParams = currentParams;
        mJsViewItemStateListener.onBackupAddressSwitching(this, previous, currentParams);
    }

    /**
     * Marks the MiniApp as failed and reports it to the state listener through onLoadFail(),
     * with an error code derived from the current load state.
     */
    public final void notifyLoadFail() {
        MiniApp app = mMiniApp;
        app.setState(MiniApp.STATE_FAIL);
        if (mJsViewItemStateListener != null) {
            int code = MiniAppObserver.ERROR_CODE_APP_FAIL;
            // Stage-specific codes are used only when the core version number is at least 811186;
            // for lower versions the generic app failure code is always reported.
            if (JSViewCoreManager.getIntCoreVersion(getMiniApp().getParams().getCoreVersionRangeWithDefault()) >= 811186) {
                switch (mLoadState) {
                    case LOAD_STATE_CORE_LOADING:
                        code = MiniAppObserver.ERROR_CODE_CORE_LOAD_FAIL;
                        break;
                    case LOAD_STATE_NONE:
                        code = MiniAppObserver.ERROR_CODE_SYSTEM_JS_LOAD_TIMEOUT;
                        break;
                    case LOAD_STATE_SYSTEM_JS_LOADED:
                        code = MiniAppObserver.ERROR_CODE_ENGINE_JS_DOWNLOAD_TIMEOUT;
                        break;
                    case LOAD_STATE_ENGINE_JS_DOWNLOADED:
                        code = MiniAppObserver.ERROR_CODE_ENGINE_JS_LOAD_TIMEOUT;
                        break;
                    case LOAD_STATE_ENGINE_JS_LOADED:
                        code = MiniAppObserver.ERROR_CODE_MAIN_JS_DOWNLOAD_TIMEOUT;
                        break;
                    case LOAD_STATE_MAIN_JS_DOWNLOADED:
                        code = MiniAppObserver.ERROR_CODE_MAIN_JS_LOAD_TIMEOUT;
                        break;
                    case LOAD_STATE_MAIN_JS_LOADED:
                        code = MiniAppObserver.ERROR_CODE_APP_START_FAIL;
                        break;
                    case LOAD_STATE_APP_JS_START:
                        code = MiniAppObserver.ERROR_CODE_APP_START_TIMEOUT;
                        break;
                    default:
                        break;
                }
            }
            mJsViewItemStateListener.onLoadFail(this, code);
        }
    }

    /**
     * Picks the candidate started longest ago; ties keep the earlier list entry. For [A(0), B(0)]
     * with the main source started at t0: A is chosen and stamped, then B, and on the third call
     * A(t1) is later than t0, so the main source is chosen. If t0 is under 15 minutes old, loading
     * fails.
     */
    public final void loadBackUpParams(List<MiniAppParams> backupParamsList) {
        Log.d(TAG, "loadBackUpParams");
        MiniAppParams backupParams;
        if (backupParamsList != null && !backupParamsList.isEmpty()) {
            MiniAppParams earliestParams = backupParamsList.get(0);
            for (int i = 1; i < backupParamsList.size(); i++) {
                MiniAppParams params = backupParamsList.get(i);
                if (params.getStartLoadTime() < earliestParams.getStartLoadTime()) {
                    earliestParams = params;
                }
            }
            // When even the oldest backup started after the main source, the main source is tried
            // again instead.
            backupParams = earliestParams == null || earliestParams.getStartLoadTime() > getMiniApp().getParams().getStartLoadTime()
                    ? getMiniApp().getParams() : earliestParams;
        } else {
            backupParams = null;
        }
        if (backupParams == null) {
            notifyBackupAddressSwitching(null);
            notifyLoadFail();
            return;
        }
        Log.d(TAG, "backupParams.getStartLoadTime:" + backupParams.getStartLoadTime());
        Log.d(TAG, "SystemClock.elapsedRealtime():" + SystemClock.elapsedRealtime());
        Log.d(TAG, "backupParams:" + backupParams);
        // A start time of 0 means the source was never tried. A source tried less than 15 minutes
        // ago (900000 ms) is not retried, which stops the candidates from cycling forever.
        if(backupParams.getStartLoadTime() == 0 ||
                SystemClock.elapsedRealtime() - backupParams.getStartLoadTime() > 15*60*1000) {
            backupParams.setStartLoadTime(SystemClock.elapsedRealtime());
            // A backup without a URL is resolved from its base URL first; the result comes back
            // asynchronously through handleBackupParamsParsed, so this call returns without
            // loading.
            if (TextUtils.isEmpty(backupParams.getUrl())) {
                if (!TextUtils.isEmpty(backupParams.getBaseUrl())) {
                    Uri baseUri = Uri.parse(backupParams.getBaseUrl());
                    JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(baseUri, null,
                            (state, parsedParams, headers) -> handleBackupParamsParsed(
                                    backupParams, backupParamsList, state, parsedParams, headers));
                    return;
                }
                SentryLogcatAdapter.w(TAG, "loadBackUpParams: backup url and baseUrl both empty");
                notifyBackupAddressSwitching(null);
                notifyLoadFail();
                return;
            }
            Log.d(TAG, "load backup :" + backupParams);
            // The switch is reported before the core wait, so the UI can show the new source while
            // its core loads; failure inside ensureCoreThenRun uses these params.
            notifyBackupAddressSwitching(backupParams);
            ensureCoreThenRun(backupParams.getCoreVersionRangeWithDefault(), backupParams,
                    () -> reloadFromBackupParams(backupParams),
                    getMiniApp(), backupParams);
        }else {//Backup was already tried within the last 15 minutes
            notifyBackupAddressSwitching(null);
            notifyLoadFail();
        }
    }

    /**
     * Reload load. Cannot switch to another core version.
     *
     * @param params The mini-app params to reload (must use same core version as current).
     */
    public void reload(final MiniAppParams params) {
        // A different core version range is rejected silently: the load is not restarted and no
        // failure is reported.
        MiniAppParams mReloadParams = params;
        if (!mCurrentParams.getCoreVersionRangeWithDefault().equals(mReloadParams.getCoreVersionRangeWithDefault())) {
            SentryLogcatAdapter.e(TAG, "reload: core is different");
            return;
        }
        Log.d(TAG, "reload:" + mReloadParams);
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mMainHandler.postDelayed(mTimeoutRunnable, mMiniAppTimeout);
        mLoaded = false;
        // Clearing app info matters for cores at 811136 or above: onLoadSuccess then waits until
        // the reloaded app provides fresh info.
        getMiniApp().setAppInfo(null);
        // From here on, the load state and success handling refer to the new source.
        mCurrentParams = mReloadParams;
        mMiniApp.setState(MiniApp.STATE_LOADING);
        if (mJsViewItemStateListener != null) {
            mJsViewItemStateListener.onStartLoad(this);
        }
        if (TextUtils.isEmpty(mReloadParams.getEngineUrl())) {
            Log.d(TAG, "mEngineUrl is empty");
            mMiniApp.getJsView().loadUrl(mReloadParams.getUrl());
        } else {
            mMiniApp.getJsView().loadUrl2(mReloadParams.getEngineUrl(), mReloadParams.getUrl());
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isSystemTvMiniAPP() {
        return mIsSystemTvMiniAPP;
    }

    /**
     * Wraps a plain string under the "param" key; a null or empty key is dropped.
     */
    public void emitEvent(String key, String value) {
        if (key != null && !key.isEmpty()) {
            EventPack pack = new EventPack();
            pack.put("param", value);
            emitEvent(key, pack);
        }
    }

    /**
     * Events go straight to the JsView only once loading has finished and no warm-up is in
     * progress; before that the latest value per key waits in mMessage.
     */
    public void emitEvent(String key, EventPack value) {
        Log.d(TAG, "emitEvent2, key:" + key + ", value:" + value);
        if (key != null && !key.isEmpty()) {
            if (mLoaded && !mIsWarmUp) {
                getJsView().emitEvent(key, value);
            } else {
                mMessage.put(key, value);
            }
        }
    }

    /**
     * Both core-ready helpers only forward to loadMiniApp; ensureCoreThenRun calls them once the
     * core is ready.
     */
    private void loadMiniAppOnCoreReady(MiniApp miniApp, boolean warmUp) {
        loadMiniApp(miniApp, warmUp);
    }

    private void loadMiniAppOnCoreReadyAgain(MiniApp miniApp, boolean warmUp) {
        loadMiniApp(miniApp, warmUp);
    }

    public final void onVisibleReadyInternal() {
        Log.d(TAG, "onVisibleReadyInternal");
        if (this.mJsViewItemStateListener != null) {
            this.mJsViewItemStateListener.onVisibleReady(this);
        }
    }

    /**
     * For cores at 811136 or above, success counts only after the app has supplied its app info;
     * until then the call does nothing, and mNeedCallFail stays as it was.
     */
    public final void onLoadSuccess() {
        int currentVersion = JSViewCoreManager.getIntCoreVersion(mCurrentParams.getCoreVersionRangeWithDefault());
        if (currentVersion >= 811136 && mMiniApp.getAppInfo() == null) {
            return;
        }
        mNeedCallFail = false;
        getMiniApp().setShowTime(System.currentTimeMillis());
        mMiniApp.setState(MiniApp.STATE_LOADED);
        if (mJsViewItemStateListener != null) {
            mJsViewItemStateListener.onLoadSuccess(this);
        }
        if (getMiniApp().getParams().isAddToHistory()) {
            // Adds the entry to history through the runtime bridge, so this branch expects
            // loadMiniApp to have enabled that bridge.
            mJsvRuntimeBridge.addHistory(getMiniApp().getParams().getMainUrl(), getMiniApp().getAppInfo());
        }

        // Caches the params under the base URL with the query cleared and the fragment set empty,
        // so launches of the same base URL find them, and also under the app name when one is
        // known.
        if (mCurrentParams.isEnableCache()) {
            Uri baseUri = Uri.parse(mCurrentParams.getBaseUrl());
            baseUri = baseUri.buildUpon().clearQuery().fragment("").build();
            String baseUrl = baseUri.toString();
            MiniAppParamsCache.set(getContext(), baseUrl, mCurrentParams);

            String appName = getMiniAppName();
            if (!TextUtils.isEmpty(appName)) {
                MiniAppParamsCache.set(getContext(), appName, mCurrentParams);
            }
        }
        // Sends queued events through emitEvent, which delivers them directly only if mLoaded is
        // true and no warm-up is running; the map is cleared afterwards.
        for (String key : mMessage.keySet()) {
            emitEvent(key, mMessage.get(key));
        }
        mMessage.clear();
        // A message carried in the launch params is sent last, as a "MiniAppMessage" event.
        if (!TextUtils.isEmpty(getMiniApp().getParams().getMessage())) {
            emitEvent("MiniAppMessage", getMiniApp().getParams().getMessage());
        }
    }

    /**
     * Arguments passed reflectively to release listeners: RELOAD for a JS context reset, RELEASE
     * when this item is released.
     */
    private static final int RELOAD = 1;
    private static final int RELEASE = 2;

}
