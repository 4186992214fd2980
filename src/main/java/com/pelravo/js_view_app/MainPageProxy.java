/*
 * Hosts a JS view container inside an Activity and forwards the Activity's lifecycle, key and
 * intent events to it. onCreate builds the layout, creates or adopts the JSViewParent, puts it
 * into the root view and replays the bridges, controller and listeners stored before it existed;
 * after that, setters pass their values straight to the parent. Content is loaded through
 * loadIntent, loadUrl or loadParams, and each path ends at the parent. These paths create one
 * DefaultStartupRenderer on demand and register it with the core manager and the parent; onDestroy
 * and setEnableStartUpRender unregister it. onCreate must run before any load, reload or key
 * handling that reaches the parent, because those paths use mRootView and mJSViewParent without a
 * null check.
 */
package com.pelravo.js_view_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.plugin.PluginManager;
import cn.seldanix.process_utils.NetConnectionHelper;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JSViewBridgeCreator;
import com.pelravo.js_view_app.services.DataService;
import com.pelravo.js_view_app.util.DebugDevOption;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.view.DefaultCoreLoadProgress;
import com.pelravo.js_view_app.view.DefaultStartupRenderer;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.js_view_app.view.OnJSViewRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * 封装 {@link JSViewParent} 提供的能力。
 */
public class MainPageProxy {
    final Activity mActivity;
    private ViewGroup mRootView;
    private RuntimeBridgeCustom mRuntimeBridgeCustom;
    Intent mIntent;
    /**
     * JS objects added before onCreate, keyed by JS name; onCreate hands them to the parent.
     */
    private Map<String, Object> mJSBridges;
    private List<JSViewBridgeCreator> mJSBridgesCreators;
    JSViewParent mJSViewParent;
    private MiniAppObserver mMiniAppObserver;
    JSViewController mJSViewController;
    private DefaultCoreLoadProgress mDefaultCoreLoadProgress;
    private boolean mDebugMode = false;
    private JsviewStateNotify mJsviewStateNotify = null;
    /**
     * Used unless a DEVPORT extra or setDebugPort changes it; every load passes it to
     * JSViewCoreManager.
     */
    private int mDebugPort = 9326;
    private boolean mEnableStartUpRender = true;
    private boolean mEnableCoreUpdateRender = true;
    /**
     * Holds a reporter set before onCreate; onCreate passes it to the parent and then sets this
     * back to null.
     */
    private OnJSViewRuntimeException mOnJSViewRuntimeException;
    NetworkHelper mNetworkHelper;

    private static final String TAG = "MainPageProxy";
    /**
     * Bound to the main looper, so posted tasks run on the UI thread after the current callback
     * returns.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ServiceConnection mServiceConnection = new MainPageServiceConnection();
    private final MiniAppObserver mInnerMiniAppObserver = new MainPageObserver(this);
    private final MiniAppLifecycleCallback mInnerMiniAppLifecycleCallback = new MainPageLifecycleCallback(this);
    private final JSViewParent.OnMiniAppBeforeFinish mOnMiniAppBeforeFinish = new MainPageBeforeFinishListener(this);
    DefaultStartupRenderer mDefaultStartupRenderer;

    /**
     * loadIntent resets this to null.
     */
    MiniAppParams mLastParams;

    public MainPageProxy(Activity activity) {
        mActivity = activity;
    }

    /**
     * The flags are parsed even when the parser rejects the intent, so the debug tip in onCreate
     * follows the DEBUG extra either way. An accepted intent is not loaded here: it is stored, and
     * NetworkCheckRunnable is posted to run after onCreate finishes.
     */
    private void handleOnCreate(Intent intent) {
        parseIntent(intent);
        if (!JSViewApp.getInstance().getMiniAppParamsParser().sniff(Uri.parse("intent://"), intent)) {
            Log.i(TAG, "do nothing onCreate");
            return;
        }
        mIntent = intent;
        mHandler.post(new NetworkCheckRunnable(this));
    }

    private void parseIntent(Intent intent) {
        if (intent == null) return;
        // Only the exact string "1" turns debug on; any other value, such as "true", or no extra
        // at all, turns it off again.
        if (intent.hasExtra("DEBUG") && "1".equals(intent.getStringExtra("DEBUG"))) {
            Log.d(TAG, "DEBUG:" + intent.getStringExtra("DEBUG"));
            mDebugMode = true;
        } else {
            mDebugMode = false;
        }

        // When the extra is missing, the port from earlier intents or setDebugPort is kept; if the
        // extra isn't stored as an int, getIntExtra returns the current port.
        if (intent.hasExtra("DEVPORT")) {
            mDebugPort = intent.getIntExtra("DEVPORT", mDebugPort);
        }
    }

    /**
     * Adds a 0×0 SurfaceView to the noblinkResId frame, so it takes up no visible space.
     */
    private void preventScreenBlink() {
        SurfaceView fakeSurfaceView = new SurfaceView(mActivity);
        FrameLayout frameLayout = mRootView.findViewById(R.id.noblinkResId);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        frameLayout.addView(fakeSurfaceView, layoutParams);
    }

    /**
     * 绑定Java对象，后续对应的JS对象会通过 Java 对象进行反向，进而实现JS调用JAVA方法的功能。
     *
     * @param object 被绑定的Java对象
     * @param name   JS对象名
     */
    public synchronized void addJavascriptInterface(Object object, String name) {
        // Before onCreate the pair is buffered, and a later call with the same name replaces the
        // earlier object; the method is synchronized so calls from different threads don't race on
        // the buffer.
        if (mJSViewParent == null) {
            if (mJSBridges == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mJSBridges = new ArrayMap<>();
                } else {
                    mJSBridges = new HashMap<>();
                }
            }
            mJSBridges.put(name, object);
        } else {
            mJSViewParent.addJavascriptInterface(object, name);
        }
    }

    /**
     * 绑定JSViewBridge 创建器，后续对应JSViewBridge对象会通过JSViewBridgeCreator创建对应的JS对象，进而实现JS调用 JAVA 方法的功能。
     *
     * @param creator 被绑定的创建器
     */
    public synchronized void addJavascriptInterface(JSViewBridgeCreator creator) {
        // Buffered creators stay in call order, duplicates included, and onCreate replays them in
        // that order.
        if (mJSViewParent == null) {
            if (mJSBridgesCreators == null) {
                mJSBridgesCreators = new ArrayList<>();
            }
            mJSBridgesCreators.add(creator);
        } else {
            mJSViewParent.addJavascriptInterface(creator);
        }
    }


    /**
     * 清除所有JS View。注意：该方法会清除所有的JS View。
     */
    public void clearJSView() {
        if (mJSViewParent != null) {
            mJSViewParent.clearJSView();
        }
    }

    /**
     * 处理按键事件。
     *
     * @param event {@link KeyEvent}
     * @return 如果用户消费了该事件则返回 true，否则返回 false。
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent:" + event);
        if (mJSViewParent == null) return false;
        JSViewItem jsViewItem = mJSViewParent.getTopJSView();
        if (jsViewItem == null) {
            return false;
        }
        // Only BACK events that are not ACTION_DOWN are handled here, so each press acts once, on
        // its release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "miniapp state:" + (jsViewItem.getMiniApp() == null ? null : jsViewItem.getMiniApp().getState()));

            // Applies while the startup screen shows or the top mini app is neither loaded nor
            // failed; if no mini app exists and no startup screen shows, the else branch below
            // returns false.
            if ((mDefaultStartupRenderer != null && mDefaultStartupRenderer.isShowing()) || (jsViewItem.getMiniApp() != null && jsViewItem.getMiniApp().getState() != MiniApp.STATE_LOADED && jsViewItem.getMiniApp().getState() != MiniApp.STATE_FAIL)) {
                RelativeLayout topbar = mRootView.findViewById(R.id.back);
                if (topbar != null) {
                    // A second back press while the bar is visible leaves through goBack, hides
                    // the startup screen and returns whatever goBack returned.
                    if (topbar.getVisibility() == View.VISIBLE) {
                        boolean handle = mJSViewParent.goBack();
                        if (mDefaultStartupRenderer != null) {
                            mDefaultStartupRenderer.hideStartup();
                        }
                        return handle;
                    }
                    // The first back press only shows the bar, posts a task to run after 3000 ms
                    // and consumes the event. If the layout has no back view, the method falls
                    // through and returns false.
                    topbar.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new androidx.core.app.l_2(this, topbar, 5, 0),
                            3000);
                    return true;
                }
            } else {
                // A failed mini app is left at once through goBack, and the event counts as
                // consumed whatever goBack returns.
                if (jsViewItem.getMiniApp() != null && jsViewItem.getMiniApp().getState() == MiniApp.STATE_FAIL) {
                    mJSViewParent.goBack();
                    return true;
                }
            }

            return false;
        } else {
            // Other keys go to the debug options only in debug mode, and are never consumed.
            if (mDebugMode) {
                DebugDevOption.onKeyEvent(event, mActivity);
            }
            return false;
        }
    }

    /**
     * 获取 {@link JSViewParent} 实例。
     */
    @Nullable
    public JSViewParent getJSViewParent() {
        return mJSViewParent;
    }

    /**
     * 获得根布局。
     */
    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * 加载{@link Intent}
     */
    public void loadIntent(@Nullable Intent intent) {
        parseIntent(intent);
        // If the parser rejects the intent, the method only logs a warning, and the intent stored
        // earlier stays in place.
        if (!JSViewApp.getInstance().getMiniAppParamsParser().sniff(Uri.parse("intent://"), intent)) {
            SentryLogcatAdapter.w(TAG, "url is empty!");
            return;
        }
        mIntent = intent;
        mLastParams = null;
        loadUrl();
    }

    /**
     * 加载参数。
     *
     * @param params 参数实例
     */
    public void loadParams(MiniAppParams params) {
        // Set to null so that a later loadUrl() call passes a null intent.
        mIntent = null;
        loadUrl(params);
    }

    /**
     * 加载 URL。
     */
    public void loadUrl(String url) {
        // An empty URL is only logged; it is still wrapped in an intent, and the parser in
        // loadIntent decides whether it loads.
        if (TextUtils.isEmpty(url)) {
            SentryLogcatAdapter.w(TAG, "url is empty!");
        }
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        loadIntent(intent);
    }

    /**
     * Reloads whatever mIntent holds. The startup renderer is built on the first load only, and
     * only while enabled; it listens to core loading, mini app state and lifecycle, and is reused
     * on later loads.
     */
    public final void loadUrl() {
        JSViewCoreManager.getInstance().setDebugPort(mDebugPort);
        if (mDefaultStartupRenderer == null && mEnableStartUpRender) {
            mDefaultStartupRenderer = new DefaultStartupRenderer((ViewGroup) mRootView.findViewById(R.id.startupContain),
                    mJSViewParent);
            JSViewCoreManager.getInstance().registerCoreLoadingStateListener(mDefaultStartupRenderer);
            mJSViewParent.registerMiniAppObserver(mDefaultStartupRenderer);
            mJSViewParent.registerMiniAppLifecycleCallback(mDefaultStartupRenderer);
        }
        mJSViewParent.loadUrl("intent://", mIntent);
    }

    /**
     * Unlike the intent path, this first clears every JS view, so the given params replace the
     * whole stack.
     */
    private void loadUrl(MiniAppParams params) {
        mJSViewParent.clearJSView();
        JSViewCoreManager.getInstance().setDebugPort(mDebugPort);
        if (mDefaultStartupRenderer == null && mEnableStartUpRender) {
            mDefaultStartupRenderer = new DefaultStartupRenderer((ViewGroup) mRootView.findViewById(R.id.startupContain),
                    mJSViewParent);
            JSViewCoreManager.getInstance().registerCoreLoadingStateListener(mDefaultStartupRenderer);
            mJSViewParent.registerMiniAppObserver(mDefaultStartupRenderer);
            mJSViewParent.registerMiniAppLifecycleCallback(mDefaultStartupRenderer);
        }
        mJSViewParent.loadParams(params);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void onCreate(Bundle savedInstanceState, @Nullable ViewGroup containView, JsviewStateNotify jsviewStateNotify) {
        // The notifier is only stored here; onCreate passes it to the parent later.
        mJsviewStateNotify = jsviewStateNotify;
        onCreate(savedInstanceState, containView);
    }

    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, (ViewGroup) null);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void onCreate(Bundle savedInstanceState, JsviewStateNotify jsviewStateNotify) {
        mJsviewStateNotify = jsviewStateNotify;
        onCreate(savedInstanceState);
    }

    /**
     * @deprecated 使用{@link #onCreate(Bundle, ViewGroup, Intent)}替代。
     */
    @Deprecated
    public void onCreate(Bundle savedInstanceState, @Nullable ViewGroup containView) {
        // Uses the intent that launched the Activity.
        onCreate(savedInstanceState, containView, mActivity.getIntent());
    }

    /**
     * 应用层在 {@link Activity#onCreate(Bundle)} 回调中调用。
     *
     * @param savedInstanceState 恢复的状态
     * @param containView        自定义布局，当前布局会添加到该 {@link ViewGroup} 中。如果不需要自定义可以设置为 null。
     */
    public void onCreate(Bundle savedInstanceState, @Nullable ViewGroup containView, Intent intent) {
        onCreate(savedInstanceState, containView, intent, null);
    }

    /**
     * Order matters. The layout and root view must exist before the parent is added, and the
     * parent must be fully set up, with bridges, listeners and controller, before handleOnCreate
     * hands it the intent. Pass parent to reuse an existing JSViewParent instead of creating one.
     */
    public void onCreate(Bundle savedInstanceState, @Nullable ViewGroup containView, Intent intent, JSViewParent parent) {

        NetConnectionHelper.doInit(mActivity);
        mNetworkHelper = NetworkHelper.getInstance();
        mNetworkHelper.start(mActivity.getApplicationContext());

        // With no container the layout becomes the Activity's whole content; otherwise it is
        // inflated and added to the container at full size.
        if (containView == null) {
            mActivity.setContentView(R.layout.jsv_activity_main_page);
            mRootView = (ViewGroup) mActivity.findViewById(R.id.rootView);
        } else {
            containView.addView(LayoutInflater.from(mActivity).inflate(R.layout.jsv_activity_main_page, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootView = containView.findViewById(R.id.rootView);
        }

        preventScreenBlink();
        // On a repeated onCreate, the old progress listener is unregistered before the new one is
        // made, so the core manager never holds two.
        if (mDefaultCoreLoadProgress != null) {
            JSViewCoreManager.getInstance().unregisterCoreLoadingStateListener(mDefaultCoreLoadProgress);
        }
        FrameLayout coreDownload = (FrameLayout) mRootView.findViewById(R.id.coreDownLoad);
        if (mEnableCoreUpdateRender) {
            mDefaultCoreLoadProgress = new DefaultCoreLoadProgress(coreDownload);
            JSViewCoreManager.getInstance().registerCoreLoadingStateListener(mDefaultCoreLoadProgress);
        }

        if (parent == null) {
            mJSViewParent = new JSViewParent(mActivity);
        }else{
            mJSViewParent = parent;
        }
        // Index 1 places the parent just above the root view's first child and below the ones
        // after it; the root view must already have at least one child.
        getRootView().addView(mJSViewParent, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        PluginManager pluginManager = mJSViewParent.getPluginManager();
        // A plugin manager the parent already has is reused; otherwise a new one is created.
        // Either way it gets the core download frame and the Activity.
        if (pluginManager == null) {
            pluginManager = new PluginManager(mActivity.getApplicationContext());
        }
        pluginManager.view = coreDownload;
        pluginManager.activity = mActivity;
        mJSViewParent.setPluginManager(pluginManager);
        mJSViewParent.setOnMiniAppBeforeFinish(mOnMiniAppBeforeFinish);

        // Replays JS objects and creators buffered by addJavascriptInterface before the parent
        // existed.
        if (mJSBridges != null) {
            for (Map.Entry<String, Object> entry : mJSBridges.entrySet()) {
                mJSViewParent.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        if (mJSBridgesCreators != null) {
            for (JSViewBridgeCreator creator : mJSBridgesCreators) {
                mJSViewParent.addJavascriptInterface(creator);
            }
        }
        mJSViewParent.setOnJSViewRuntimeException(mOnJSViewRuntimeException);
        mOnJSViewRuntimeException = null;
        mJSViewParent.setJsviewStateNotify(mJsviewStateNotify);
        mJSViewParent.setRuntimeBridgeCustom(mRuntimeBridgeCustom);
        // A controller set earlier through setJSViewController takes priority; otherwise the
        // parent gets a SingleTabJSViewController.
        if (mJSViewController == null) {
            mJSViewController = new SingleTabJSViewController(mJSViewParent);
        }
        mJSViewParent.setJsViewController(mJSViewController);
        mJSViewParent.registerMiniAppObserver(mMiniAppObserver);
        mJSViewParent.registerMiniAppObserver(mInnerMiniAppObserver);
        mJSViewParent.registerMiniAppLifecycleCallback(mInnerMiniAppLifecycleCallback);
        // Comes after every registration, so the observers and callbacks are in place when the
        // intent is handed over, and sets the debug flag read just below.
        handleOnCreate(intent);

        if (mDebugMode) {
            DebugDevOption.setJSViewParent(mJSViewParent);
            mRootView.findViewById(R.id.jsvTestTips).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.jsvTestTips).setVisibility(View.GONE);
            DebugDevOption.setJSViewParent(null);
        }
    }

    /**
     * 应用层在 {@link Activity#onDestroy()} 中调用。
     */
    public void onDestroy() {
        // Runs outside the try, so a failure here skips the unregistering below.
        mNetworkHelper.stop(mActivity.getApplicationContext());
        try {
            // The fields are nulled after unregistering, so a second call skips these blocks.
            if (mDefaultCoreLoadProgress != null) {
                JSViewCoreManager.getInstance().unregisterCoreLoadingStateListener(mDefaultCoreLoadProgress);
                mDefaultCoreLoadProgress = null;
            }
            if (mDefaultStartupRenderer != null) {
                JSViewCoreManager.getInstance().unregisterCoreLoadingStateListener(mDefaultStartupRenderer);
                mJSViewParent.unregisterMiniAppObserver(mDefaultStartupRenderer);
                mJSViewParent.unregisterMiniAppLifecycleCallback(mDefaultStartupRenderer);
                mDefaultStartupRenderer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 应用层在 {@link Activity#onNewIntent(Intent)} 中调用。
     */
    public void onNewIntent(Intent intent) {
        parseIntent(intent);
        // MINIAPPURL is copied into the URL extra of the same intent before the parser looks at
        // it, so the parser can use it as the URL.
        if (intent.hasExtra("MINIAPPURL")) {
            intent.putExtra("URL", intent.getStringExtra("MINIAPPURL"));
        }
        if (!JSViewApp.getInstance().getMiniAppParamsParser().sniff(Uri.parse("intent://"), intent)) {
            SentryLogcatAdapter.w(TAG, "url is empty!");
            return;
        }
        mIntent = intent;
        // Loads at once, without the posted runnable that onCreate uses.
        loadUrl();

        if (mDebugMode) {
            DebugDevOption.setJSViewParent(mJSViewParent);
            mRootView.findViewById(R.id.jsvTestTips).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.jsvTestTips).setVisibility(View.GONE);
            DebugDevOption.setJSViewParent(null);
        }
    }

    /**
     * 应用层在 {@link Activity#onPause()} 中调用。
     */
    public void onPause() {
        if (mDefaultStartupRenderer != null) {
            mDefaultStartupRenderer.pause();
        }
        NetConnectionHelper.onPause();
    }

    /**
     * 应用层在 {@link Activity#onResume()} 中调用。
     */
    public void onResume() {
        if (mDefaultStartupRenderer != null) {
            mDefaultStartupRenderer.resume();
        }
        NetConnectionHelper.onResume();
    }

    /**
     * 重新加载当前的 MiniApp。
     */
    public void reload() {
        // Reloads the top mini app with its own params, through the path that first clears all JS
        // views.
        final JSViewItem miniAppItem = mJSViewParent.getTopJSView();
        if (miniAppItem != null && miniAppItem.getMiniApp() != null) {
            loadUrl(miniAppItem.getMiniApp().getParams());
        }
    }

    /**
     * 绑定数据服务 {@link DataService}。
     */
    public void onStart() {
        try {
            Log.d(TAG, "bind data services");
            Intent intent = new Intent(mActivity, DataService.class);
            // Puts this process's pid in the bind intent for DataService.
            intent.putExtra("pid", android.os.Process.myPid());
            mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑数据服务 {@link DataService}。
     */
    public void onStop() {
        try {
            Log.d(TAG, "unbind data services");
            // Exceptions are caught, so calling this without a bound service, which makes
            // unbindService throw, does not crash.
            mActivity.unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置调试端口号。
     *
     * @param port 端口号。
     */
    public void setDebugPort(int port) {
        mDebugPort = port;
    }

    /**
     * 设置是否开启 JSView 更新回调，用户可自己实现这些回调。
     */
    public void setEnableCoreUpdateRender(boolean enableCoreUpdateRender) {
        // Any current progress listener is dropped whatever the new value; a new one is only made
        // on the next onCreate, and only when enabled.
        mEnableCoreUpdateRender = enableCoreUpdateRender;
        if (mDefaultCoreLoadProgress != null) {
            JSViewCoreManager.getInstance().unregisterCoreLoadingStateListener(mDefaultCoreLoadProgress);
            mDefaultCoreLoadProgress = null;
        }
    }

    /**
     * 设置是否开启 MiniApp 启动回调，用户可自己实现这些回调。
     */
    public void setEnableStartUpRender(boolean enableStartUpRender) {
        // Drops the current renderer from all three registrations; the next load builds a new one
        // if rendering is enabled.
        mEnableStartUpRender = enableStartUpRender;
        if (mDefaultStartupRenderer != null) {
            JSViewCoreManager.getInstance().unregisterCoreLoadingStateListener(mDefaultStartupRenderer);
            mJSViewParent.unregisterMiniAppObserver(mDefaultStartupRenderer);
            mJSViewParent.unregisterMiniAppLifecycleCallback(mDefaultStartupRenderer);
            mDefaultStartupRenderer = null;
        }
    }

    /**
     * 设置 {@link JSViewController}。
     */
    public void setJSViewController(JSViewController controller) {
        // When set before onCreate, this controller is used instead of the default
        // SingleTabJSViewController.
        mJSViewController = controller;
        if (mJSViewParent != null) {
            mJSViewParent.setJsViewController(mJSViewController);
        }
    }

    /**
     * 应用层传递的异常监听。
     */
    public void setJSViewExceptionReporter(OnJSViewRuntimeException onJSViewRuntimeException) {
        if (mJSViewParent != null) {
            mJSViewParent.setOnJSViewRuntimeException(onJSViewRuntimeException);
        } else {
            mOnJSViewRuntimeException = onJSViewRuntimeException;
        }
    }

    /**
     * 设置 {@link MiniApp} 的状态监听。
     *
     * @param miniAppObserver {@link MiniAppObserver}
     */
    public void setMiniAppObserver(MiniAppObserver miniAppObserver) {
        // Once the parent exists, the old observer is swapped for the new one; before that the
        // observer is only stored, and onCreate registers it.
        if (mMiniAppObserver != null && mJSViewParent != null) {
            mJSViewParent.unregisterMiniAppObserver(mMiniAppObserver);
            mJSViewParent.registerMiniAppObserver(miniAppObserver);
        } else if (mJSViewParent != null) {
            mJSViewParent.registerMiniAppObserver(miniAppObserver);
        }
        mMiniAppObserver = miniAppObserver;
    }

    /**
     * 透传执行 JS 脚本的能力。
     *
     * @param runtimeBridgeCustom {@link RuntimeBridgeCustom} 传递 JS 脚本的能力。
     * @deprecated
     */
    @Deprecated
    public void setRuntimeBridgeCustom(RuntimeBridgeCustom runtimeBridgeCustom) {
        // Only read in onCreate, so a value set after onCreate does not reach the current parent.
        mRuntimeBridgeCustom = runtimeBridgeCustom;
    }
}
