/*
 * Runs a foreground service that shows mini apps in a full-screen overlay window. onCreate posts
 * the ongoing notification, builds the overlay only if the app may draw over other apps, and
 * registers a Home-key receiver and a kill-broadcast receiver. onStartCommand passes accepted
 * intents to the mini-app params parser with a MiniAppBridge, and loadUrl replaces whatever is
 * shown with the given params. The overlay starts untouchable and unfocusable; popupGainFocus adds
 * a separate 1×1 focusable window and popupDiscardFocus removes it. The service stops itself on a
 * short Home press, when there is no network, or when the last mini app is released, and onDestroy
 * kills the whole process.
 */
package com.pelravo.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.plugin.PluginManager;

import cn.seldanix.process_utils.NetConnectionHelper;

import com.pelravo.chmarket.AccountPayBridge;
import com.pelravo.chmarket.MiniAppServiceObserver;
import com.pelravo.chmarket.MyJsViewController;
import com.pelravo.chmarket.R;
import com.pelravo.chmarket.SubPageActivity1;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.view.JSViewParent;

import util.CommonUtils;

import java.util.HashMap;

public class MainService extends Service {
    private static final String TAG = "MainService";

    /**
     * Real display size in pixels, refreshed by initWindowSizeInfo before each window is added.
     */
    private int mGlobalWindowWidth, mGlobalWindowHeight;

    private WindowManager mWindowManager;
    /**
     * Makes startForegroundService post the notification at most once per service instance.
     */
    private boolean mForegroundStarted = false;
    /**
     * True while the 1×1 focus window is considered attached. It keeps removeView from being
     * called when popupGainFocus has not run.
     */
    private boolean mPopupFocusable = false;
    private FocusableView mFocusableView = null;
    private FrameLayout mRootContainer = null;
    private MyJsViewController mJSViewController;

    /**
     * Stays null when overlay permission was missing in onCreate. It is package-private so
     * MainServiceLifecycleCallback can check its child count.
     */
    JSViewParent mJSViewParent;

    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One AccountPayBridge per live mini app. MainServiceLifecycleCallback fills it on create and
     * removes entries on release.
     */
    final HashMap<MiniApp, AccountPayBridge> mAccountBridges = new HashMap();
    /**
     * The last start intent that the params parser accepted.
     */
    public Intent mIntent;
    private final MiniAppObserver mInnerMiniAppObserver = new MiniAppServiceObserver(this, 1);
    private final MiniAppLifecycleCallback mInnerMiniAppLifecycleCallback = new MainServiceLifecycleCallback(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void buildViewContainer() {
        // Overlay permission comes from canDrawOverlays on API 23 and later, and from the manifest
        // permission before that. Without it no window is added and mJSViewParent stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this)
                : checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0使用TYPE_APPLICATION_OVERLAY
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The overlay covers the full real display. For example, it is 1080×1920 on a 1080p
            // portrait screen.
            initWindowSizeInfo();
            layoutParams.width = mGlobalWindowWidth;
            layoutParams.height = mGlobalWindowHeight;

            mRootContainer = (FrameLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.jsv_service_main, null);

            JSViewCoreManager.getInstance().setDebugPort(9336);

            mJSViewParent = (JSViewParent) mRootContainer.findViewById(R.id.JsViewContainer);
            // Bridge, observer, lifecycle callback, controller and plugin manager are all attached
            // to mJSViewParent before the window is added.
            mJSViewParent.setRuntimeBridgeCustom(new MiniAppBridge(this));
            mJSViewParent.registerMiniAppObserver(mInnerMiniAppObserver);
            mJSViewParent.registerMiniAppLifecycleCallback(mInnerMiniAppLifecycleCallback);
            mJSViewController = new BlankActivityController(this, mJSViewParent);
            mJSViewController.setNewTabClass(SubPageActivity1.class);
            mJSViewParent.setJsViewController(mJSViewController);

            PluginManager plugin = new PluginManager(getApplicationContext());
            plugin.view = mRootContainer.findViewById(R.id.JsViewPluginManager);
            mJSViewParent.setPluginManager(plugin);

            // NOT_TOUCHABLE lets touches pass to the windows underneath, and NOT_FOCUSABLE keeps
            // key input away. The overlay therefore only displays content until popupGainFocus
            // adds the focus window.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            mWindowManager.addView(mRootContainer, layoutParams);
            mRootContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "SYSTEM_ALERT_WINDOW permission not allowed.");
        }
    }

    private void buildFocusableView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this)
                : checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0使用TYPE_APPLICATION_OVERLAY
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            initWindowSizeInfo();
            // A 1×1 window at the top-left corner without FLAG_NOT_FOCUSABLE, so it can take key
            // focus while the large overlay stays untouchable. It is handed the root container.
            layoutParams.width = 1;
            layoutParams.height = 1;

            mFocusableView = new FocusableView(this, mRootContainer);

            mWindowManager.addView(mFocusableView, layoutParams);
            mFocusableView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "SYSTEM_ALERT_WINDOW permission not allowed.");
        }
    }

    private void initWindowSizeInfo() {
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes areas used by system decorations such as the navigation bar, unlike
        // getSize.
        defaultDisplay.getRealSize(point);
        mGlobalWindowWidth = point.x;
        mGlobalWindowHeight = point.y;
        Log.d(TAG, "window info " + mGlobalWindowWidth + " " + mGlobalWindowHeight);
    }

    final void loadUrl(MiniAppParams params) {
        Log.d(TAG, "load url:" + params.getUrl());
        Log.d(TAG, "engine:" + params.getEngineUrl());
        Log.d(TAG, "core:" + params.getCoreVersionRange());
        Log.d(TAG, "start image:" + params.getStartupImage());
        Log.d(TAG, "start video:" + params.getStartupVideo());
        // The current JS view is cleared first so only one app is shown. The size mode is forced
        // to "mini" on every params object, replacing whatever the parser set.
        mJSViewParent.clearJSView();
        params.setSizeMode("mini");
        mJSViewParent.loadParams(params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mWindowManager must be set before buildViewContainer, which adds the overlay through it.
        // The foreground notification is posted before the overlay is built.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        startForegroundService();
        buildViewContainer();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Receivers are removed first. A failure in stopForeground is logged rather than thrown,
        // so teardown always continues.
        unregisterReceiver();

        try {
            stopForeground(true);
        } catch (Exception error) {
            CommonUtils.logSentryError("stopForeground error. ", error, TAG);
        }
        super.onDestroy();
        // Ends the whole process after normal teardown, so any other component in this process
        // stops too and static state starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // While an app is already showing, or when the overlay was never built (no overlay
        // permission), further start requests are ignored.
        if (mJSViewParent == null || mJSViewParent.getTopJSView() != null) {
            return START_NOT_STICKY;
        }
        NetConnectionHelper.doInit(this);

        // Without connectivity the service stops itself, and the overlay goes with it when
        // onDestroy kills the process.
        if (!NetworkHelper.getInstance().isConnected(this)) {
            // 出错停止 Popup Service
            stopSelf();
            return START_NOT_STICKY;
        }
        if (JSViewApp.getInstance().getMiniAppParamsParser().sniff(Uri.parse("intent://"), intent)) {
            mIntent = intent;
            JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse("intent://"), intent,
                    new MiniAppBridge(MainService.this));
        }
        Log.i(TAG, "onStartCommand success");

        return START_NOT_STICKY;
    }

    private HomeWatcherReceiver mHomeKeyReceiver = null;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. Only "homekey" acts,
     * by stopping the service; the other reasons are only logged.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action: " + action);

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i(TAG, "reason: " + reason);

                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    Log.i(TAG, "homekey");
                    stopSelf();

                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    Log.i(TAG, "long press home key or activity switch");

                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                    Log.i(TAG, "lock");

                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    Log.i(TAG, "assist");

                }
            }
        }
    }

    /**
     * Receiver for the kill broadcast set up in registerReceiver, constructed with this service.
     */
    private BroadcastReceiver mKillReceiver = new androidx.core.content.pm.b_2(3, this);

    private void registerReceiver() {
        Log.i(TAG, "registerHomeKeyReceiver");
        mHomeKeyReceiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);

        // 注册杀掉弹窗进程的广播
        IntentFilter intentFilter = new IntentFilter("qcode.app.action.kill_popservice");
        // Registered together with the home receiver, so unregisterReceiver can remove both.
        // Other apps send it, so the receiver is exported.
        androidx.core.content.ContextCompat.registerReceiver(this, mKillReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
    }

    private void startForegroundService() {
        if (!mForegroundStarted) {
            // Runs only above API 19. At or below that level no notification is posted and
            // mForegroundStarted stays false.
            if (Build.VERSION.SDK_INT > 19) {
                try {
                    Log.d(TAG, "::startForgroundService Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                    Context context = getApplicationContext();

                    Intent intent = new Intent(context, com.pelravo.service.MainService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The pending intent targets this service, so tapping the notification
                    // delivers another start command. FLAG_IMMUTABLE is required for pending
                    // intents from API 31.
                    PendingIntent pendingIntent = PendingIntent.getService(context,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(NOTIFICATION_SERVICE);
                    Notification notification = null;

                    // API 26 and later require a channel. It is created with the same id "1" each
                    // time, and creating an existing channel does not replace its settings.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // 设置通道
                        NotificationChannel channel = new NotificationChannel("1", "channel_name_1",
                                NotificationManager.IMPORTANCE_DEFAULT);

                        channel.setSound(null, null); // 通知时候不响
                        mNotificationManager.createNotificationChannel(channel);

                        notification = new Notification.Builder(context)
                                .setChannelId("1")
                                .setContentTitle("QuickShow")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(false)
                                .setOngoing(true)
                                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                                .build();
                    } else {
                        notification = new Notification.Builder(context)
                                .setContentTitle("QuickShow")
                                .setContentIntent(pendingIntent)
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(false)
                                .setOngoing(true)
                                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                                .build();
                    }

                    // startForeground needs a non-zero id; 1 is used here.
                    startForeground(1, notification);
                } catch (Exception error) {
                    CommonUtils.logSentryError("::onStartCommand startForeground error. ", error, TAG);
                }
                // Set even when startForeground threw, so a failed attempt is not retried.
                mForegroundStarted = true;
            }
        }
    }

    private void unregisterReceiver() {
        Log.i(TAG, "unregisterHomeKeyReceiver");
        // The Home receiver is null-checked. The kill receiver is removed unconditionally because
        // registerReceiver registers both together.
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
        unregisterReceiver(mKillReceiver);
    }

    public void popupDiscardFocus() {
        // Removes the window only if it was added. The FocusableView reference is kept, and the
        // next gain replaces it with a new one.
        if (mPopupFocusable) {
            mWindowManager.removeView(mFocusableView);
            mPopupFocusable = false;
        }
    }

    public void popupGainFocus() {
        Log.d(TAG, "popupGainFocus");
        // Each gain after a discard builds and adds a new FocusableView window.
        if (!mPopupFocusable) {
            buildFocusableView();
            mPopupFocusable = true;
        }
    }
}
