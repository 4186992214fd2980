/*
 * Draws and removes the startup screen shown inside a container while a mini app and its core
 * load. A core start or a mini app start calls showStartup. This lets a host take over through
 * JSViewAppNotifier; otherwise it inflates a default layout with a startup video or an image plus
 * a spinning loader, and posts a countdown when a startup duration is set. Load success hides the
 * screen only once mStartupCount is zero. Hiding removes the views and may emit a MiniAppPageLoad
 * event. A load failure hides the screen and, unless error -4 or a host handles it, shows a
 * retry/quit PopupDialog.
 */
package com.pelravo.js_view_app.view;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import app.jsview.callbacks.MediaPreparedListener;
import app.jsview.callbacks.StartupButtonListener;
import app.jsview.callbacks.StartupCountdown;
import app.jsview.callbacks.StartupImageLoader;

import com.solvetra.jsview.EventPack;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.JsViewManager;
import com.pelravo.js_view_app.MediaView;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.MiniAppLifecycleDispatcher;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.MiniAppObserverDispatcher;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.Common;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.util.HashMap;

public class DefaultStartupRenderer implements MiniAppObserver, JSViewCoreManager.CoreLoadingStateListener, MiniAppLifecycleCallback {
    private static final String TAG = "DefaultStartupRenderer";

    /**
     * Set by onAppCreate and refreshed in onMiniAppStartLoad. showStartup does nothing while it is
     * null, and hideStartup, pause and resume read it without checking.
     */
    private MiniAppParams mParams;

    public PopupDialog mDialog;
    /**
     * Reset on each start load and set on load success. hideStartup emits the page-load event only
     * when it is true.
     */
    public boolean mAppLoaded = false;
    /**
     * True from showStartup until hideStartup, even when a host draws its own screen. It turns
     * hideStartup into a no-op when nothing is shown and keeps onMiniAppStartLoad from showing
     * twice.
     */
    private boolean mIsShowing;

    public View mRootView;

    private ObjectAnimator mRotatingAnim;

    private ViewGroup mContain;// 启动画面容器
    /**
     * Recorded only when the default layout exists, used for the page-load event, and cleared when
     * that layout is removed.
     */
    private MiniApp mMiniApp;

    public JSViewParent mJsViewParent;

    public DefaultStartupRenderer(ViewGroup contain, JSViewParent viewParent) {
        this.mContain = contain;
        mJsViewParent = viewParent;
    }

    /**
     * Static, so it is shared by every renderer. Zero means no placeholder is set. It is used only
     * when there is no startup video.
     */
    private static int sDefaultImg;

    public static void setDefaultImg(@DrawableRes int drawableRes) {
        sDefaultImg = drawableRes;
    }

    // 失败之后显示的popup
    private void showErrorDialog(MiniApp miniapp, int error) {
        // A dialog still on screen is dismissed first, with any exception from the dismiss logged
        // rather than thrown.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                SentryLogcatAdapter.w(TAG, "", e);
            }
        }

        mDialog = new PopupDialog(mContain.getContext());
        mDialog.setTitle(R.string.jsv_app_load_fail);
        mDialog.setContent(R.string.jsv_load_fail_tips);
        mDialog.setLeftBtn(R.string.jsv_retry);
        mDialog.setRightBtn(R.string.jsv_quit);
        mDialog.setErrorCode(error);
        mDialog.setOnBtnClickListener(new StartupButtonListener(this, error, miniapp));
        HashMap<String, Object> args = new HashMap<>();
        // Error -2 is logged as core_load_fail with the core version range from mParams. Any other
        // code is logged as timeout with the app URL, or with empty args when the app has no
        // params.
        if (error == -2) {
            args.put("error", "core_load_fail");
            args.put("detail", mParams.getCoreVersionRangeWithDefault());
        } else if (miniapp.getParams() != null) {
            args.put("error", "timeout");
            args.put("detail", miniapp.getParams().getUrl());
        }
        BiLog.pageView(mContain.getContext(), "popup", "加载失败", null, args);
        // A failing show is swallowed, so the renderer carries on without a visible dialog.
        try {
            mDialog.show();
        } catch (Exception e) {
            // ignore
        }
    }

    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Remaining countdown ticks. onMiniAppLoadSuccess hides the screen only when this is zero.
     */
    public int mStartupCount;
    public final Runnable mCountRun = new StartupCountdown(this);

    private void showStartImg(String url, final ImageView splashImg) {
        Log.d(TAG, "showStartImg:" + url);
        new StartupImageLoader(this, url, splashImg).start();
    }

    private void showStartup() {
        // Clears any screen already shown so that a repeated call replaces it instead of stacking
        // layouts.
        hideStartup();
        if (mParams == null) {
            SentryLogcatAdapter.w(TAG, "mParams is null");
            return;
        }
        mIsShowing = true;
        String urlPath = mParams.getUrl();
        JsViewManager manager = new JsViewManager(mJsViewParent);
        // When the host returns true, the default layout is never inflated and mRootView stays
        // null. The return also skips the countdown, while mIsShowing stays true.
        boolean needCustomized = JSViewAppNotifier.notifyJSViewStartLoad(manager, urlPath);
        if (needCustomized) {
            // 处理业务方自定义的启动画面
            return;
        }
        mRootView = LayoutInflater.from(mContain.getContext()).inflate(R.layout.jsv_layout_default_startup, null);
        // The two -1 values are MATCH_PARENT, so the startup layout fills the container.
        mContain.addView(mRootView, -1, -1);

        ImageView splashImg = (ImageView) mRootView.findViewById(R.id.PageLoadImage);
        MediaView splashVideo = (MediaView) mRootView.findViewById(R.id.PageLoadVideo);
        // Releases any player left from an earlier use before the view is set up again.
        splashVideo.releaseMediaPlayer(false);

        // In the video branch the image gets jsv_splash_type_0 and no spinner is started. If the
        // data source fails with an IOException, the video view is hidden.
        if (!TextUtils.isEmpty(mParams.getStartupVideo())){
            try {
                splashVideo.initializeMediaPlayer();
                splashVideo.setDataSource(mParams.getStartupVideo());
                splashVideo.prepareAsync(new MediaPreparedListener(this, splashVideo));
                splashVideo.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                splashVideo.setVisibility(View.GONE);
            }
            splashImg.setImageResource(R.drawable.jsv_splash_type_0);
        } else {
            splashVideo.setVisibility(View.GONE);
            // The static placeholder is shown first, so there is an image while a startup image
            // URL loads.
            if (0 != sDefaultImg) {
                splashImg.setImageResource(sDefaultImg);
            }

            if (!TextUtils.isEmpty(mParams.getStartupImage())) {
                if (JSViewApp.getInstance().getBooleanConfig("hideMiniAppStartImg")) {
                    // 不显示图片
                    splashImg.setImageBitmap(null);
                } else {
                    showStartImg(mParams.getStartupImage(), splashImg);
                }
            } else {
                // With no startup image, the app-wide startImgRes config can be a drawable id or
                // an image URL string. Other types are ignored.
                if (JSViewApp.getInstance().hasConfig("startImgRes")) {
                    Object startImgRes = JSViewApp.getInstance().getConfig("startImgRes");
                    if (startImgRes instanceof Integer) {
                        splashImg.setImageResource((Integer) startImgRes);
                    } else if (startImgRes instanceof String) {
                        showStartImg((String) startImgRes, splashImg);
                    }
                }
            }
            startLoading();
        }

        // Drops a pending countdown so only one countdown runs at a time.
        mMainHandler.removeCallbacks(mCountRun);
        // A duration of 3 stores 4 and posts the countdown at once. A duration of 0 leaves the
        // count at 0, so load success hides the screen immediately.
        if ((mStartupCount = mParams.getStartupDuration()) > 0) {
            mStartupCount++;
            mMainHandler.post(mCountRun);
        }
    }

    public void hideStartup() {
        Log.d(TAG, "hideStartup");
        if (!mIsShowing) {
            return;
        }
        mMainHandler.removeCallbacks(mCountRun);
        mIsShowing = false;
        JsViewManager manager = new JsViewManager(mJsViewParent);
        JSViewAppNotifier.notifyJSViewLoadSuccess(manager, mParams.getUrl());
        View root = mRootView;
        // mRootView is null when a host drew the screen. In that case no views are removed and
        // mMiniApp is kept.
        if (root != null) {
            ImageView splashImg = (ImageView) root.findViewById(R.id.PageLoadImage);
            stopLoading();
            splashImg.setImageResource(R.drawable.jsv_splash_type_0);
            MediaView splashVideo = (MediaView) mRootView.findViewById(R.id.PageLoadVideo);
            splashVideo.releaseMediaPlayer(false);
            mContain.removeView(mRootView);
            mRootView = null;
            // The event is sent only after a successful load. Its JSON param names the startup
            // video, or the image if there is no video.
            if (mMiniApp != null
                    && mMiniApp.getJsView() != null
                    && mAppLoaded) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", "success");
                if (!TextUtils.isEmpty(mMiniApp.getParams().getStartupVideo())) {
                    map.put("startVideo", mMiniApp.getParams().getStartupVideo());
                } else if (!TextUtils.isEmpty(mMiniApp.getParams().getStartupImage())) {
                    map.put("startImage", mMiniApp.getParams().getStartupImage());
                }
                EventPack eventPack = new EventPack();
                eventPack.put("param", Common.toJSON(map));
                mMiniApp.getJsView().emitEvent("MiniAppPageLoad", eventPack);
            }
            mMiniApp = null;
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void onAppCreate(MiniApp miniApp) {
        mParams = miniApp.getParams();
    }

    @Override
    public final void onAppPause(MiniApp app) {
        MiniAppLifecycleDispatcher.notifyAppCreate(this, app);
    }

    @Override
    public final void onAppResume(MiniApp app) {
        MiniAppLifecycleDispatcher.notifyAppRelease(this, app);
    }

    @Override
    public void onAppStart(MiniApp miniApp) {

    }

    @Override
    public void onAppStop(MiniApp miniApp) {

    }

    @Override
    public void onAppRelease(MiniApp miniApp) {

    }

    @Override
    public void onCoreStartLoad(String name) {
        Log.d(TAG, "onCoreStartLoad");
        // The startup screen can appear as soon as core loading starts, before any mini app has
        // begun loading.
        showStartup();
    }

    @Override
    public void onCoreReady(String name, int majorVersion, int minorVersion) {
        Log.d(TAG, "onCoreReady");
    }

    @Override
    public void onCoreFail(String name, String reason) {
        Log.d(TAG, "onCoreFail");
    }

    @Override
    public void onProgress(String name, int major, int minor, int totalLength, int downloadedLength, String source) {

    }

    @Override
    public final void onMiniAppBackupSwitching(MiniApp miniAPP, MiniAppParams fromParams, MiniAppParams toParams) {
        MiniAppObserverDispatcher.notifyBackupSwitching(this, miniAPP, fromParams, toParams);
    }

    @Override
    public void onMiniAppLoadProgress(MiniApp miniAPP, int progress) {

    }

    @Override
    public void onMiniAppLoadFail(MiniApp miniapp, int error) {
        Log.d(TAG, "onMiniAppLoadFail:" + error);
        hideStartup();
        // Error -4 never shows the dialog, and neither does a failure the host reports as handled.
        if (error != -4 && !JSViewAppNotifier.notifyJSViewLoadFail(new JsViewManager(mJsViewParent), error)) {
            showErrorDialog(miniapp, error);
        }
    }

    @Override
    public void onMiniAppLoadSuccess(MiniApp miniapp) {
        Log.d(TAG, "onMiniAppLoadSuccess");
        mAppLoaded = true;
        // 只有mStartupCount已经走完才退出启动画面。
        if (mStartupCount == 0) {
            hideStartup();
        }
    }

    @Override
    public void onMiniAppStartLoad(MiniApp miniapp) {
        Log.d(TAG, "onMiniAppStartLoad");
        mAppLoaded = false;// 标记符还原成未加载成功状态。
        mParams = miniapp.getParams();//update startup duration
        // A screen already shown from a core start is kept rather than rebuilt. mParams is still
        // refreshed above, so a later hide uses the new URL.
        if (!mIsShowing) {
            showStartup();
        }
        // Only the default layout emits the page-load event, so the app is remembered just in that
        // case.
        if (mRootView!=null) {
            mMiniApp = miniapp;
        }
    }

    @Override
    public final void onMiniAppVisibleReady(MiniApp miniAPP) {
        MiniAppObserverDispatcher.notifyStartLoad(this, miniAPP);
    }

    public void pause() {
        if (null != mRootView) {
            // Pausing mutes the startup video instead of stopping it; resume restores full volume.
            if (!TextUtils.isEmpty(mParams.getStartupVideo())) {
                MediaView splashVideo = (MediaView) mRootView.findViewById(R.id.PageLoadVideo);
                splashVideo.setVolume(0f, 0f);
            }
        }
    }

    public void resume() {
        if (null != mRootView) {
            if (!TextUtils.isEmpty(mParams.getStartupVideo())) {
                MediaView splashVideo = (MediaView) mRootView.findViewById(R.id.PageLoadVideo);
                splashVideo.setVolume(1f, 1f);
            }
        }
    }

    public void startLoading() {
        // The hideMiniAppLoadView config suppresses the spinner. stopLoading checks the same flag,
        // so the two calls stay paired.
        if (!JSViewApp.getInstance().getBooleanConfig("hideMiniAppLoadView")) {
            ImageView loading = (ImageView) mRootView.findViewById(R.id.loading);
            loading.setVisibility(View.VISIBLE);
            // The loader turns 0 to 360 degrees every 2000 ms at constant speed, repeating until
            // stopLoading cancels it.
            mRotatingAnim = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
            mRotatingAnim.setInterpolator(new LinearInterpolator());
            mRotatingAnim.setRepeatCount(ObjectAnimator.INFINITE);
            mRotatingAnim.setDuration(2000);
            mRotatingAnim.start();
        }
    }

    public void stopLoading() {
        if (!JSViewApp.getInstance().getBooleanConfig("hideMiniAppLoadView")) {
            Log.d(TAG, "stopLoading");
            if (mRotatingAnim != null) {
                // Cancelling the animation and dropping the reference lets a later startLoading
                // create a fresh animator.
                mRotatingAnim.cancel();
                mRotatingAnim = null;
            }
            if (mRootView != null) {
                ((ImageView) mRootView.findViewById(R.id.loading)).setVisibility(View.GONE);
            }
        }
    }
}
