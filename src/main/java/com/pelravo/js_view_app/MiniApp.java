/*
 * Holds the state of one mini app: info, params, show time, load state and the JsView that runs
 * it. Because the JsView arrives later through setJsView, callbacks and JavaScript interfaces
 * supplied before that are queued and flushed once it is set. The queue methods, getJsView and
 * setJsView share the object's lock, so a caller cannot queue work between the view being stored
 * and the queue being flushed. Finish and reload are passed on to injected handlers.
 */
package com.pelravo.js_view_app;

import android.os.Build;
import android.util.ArrayMap;

import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JSViewBridgeCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

public class MiniApp {
    private static final String TAG = "MiniApp";
    private MiniAppInfo mAppInfo;
    private ReloadAble mReloadAble;
    private MiniAppParams mParams;
    private JsView mJsView;
    private GetJsViewCallback mGetJsViewAsync;
    private GetJsViewCallback mAheadLoadUrl;
    private List<JSViewBridgeCreator> mJSBridgesCreators;
    private Map<String, Object> mJSBridgeCache;
    private FinishAble mFinishAble;
    private long mShowTime;
    /**
     * Holds one of the STATE_ values, but setState stores any int.
     */
    private int mState = STATE_IDLE;

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAIL = 3;

    /**
     * If the view exists the callback runs at once on the caller's thread; otherwise it is stored,
     * replacing any earlier pending callback.
     */
    public synchronized void getJsViewAsync(GetJsViewCallback callback){
        if (getJsView() == null){
            mGetJsViewAsync = callback;
        }else{
            callback.onJsViewGot(getJsView());
        }
    }

    /**
     * Only one ahead-load callback is kept; once the view exists, the callback is dropped and a
     * warning is logged.
     */
    public synchronized void aheadLoadUrl(GetJsViewCallback callback){
        if (getJsView() == null){
            mAheadLoadUrl = callback;
        }else{
            SentryLogcatAdapter.w(TAG, "JsView.loadUrl is called.");
        }
    }

    public synchronized void addJavascriptInterface(Object object, String name){
        if (getJsView() == null){
            // Interfaces are cached by name, so a second object under the same name replaces the
            // first before the view arrives.
            if (mJSBridgeCache == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mJSBridgeCache = new ArrayMap<>();
                }else{
                    mJSBridgeCache = new HashMap<>();
                }
            }
            mJSBridgeCache.put(name, object);
        }else{
            getJsView().addJavascriptInterface(object, name);
        }
    }

    /**
     * Creators are only recorded while no view exists; the list is kept after setJsView so
     * onAppRelease can destroy each bridge.
     */
    public synchronized void addJavascriptInterface(JSViewBridgeCreator creator){
        if (getJsView() == null){
            if (mJSBridgesCreators == null){
                mJSBridgesCreators = new ArrayList<>();
            }
            mJSBridgesCreators.add(creator);
        }
    }

    /**
     * Does nothing when no FinishAble handler has been set.
     */
    public void finish(boolean finishAllowed){
        if (mFinishAble != null){
            mFinishAble.finish(this, finishAllowed);
        }
    }

    public FinishAble getFinishAble() {
        return mFinishAble;
    }

    public long getShowTime() {
        return mShowTime;
    }

    public MiniAppInfo getAppInfo() {
        return mAppInfo;
    }

    public MiniAppParams getParams() {
        return mParams;
    }

    public synchronized JsView getJsView() {
        return mJsView;
    }

    public ReloadAble getReloadAble() {
        return mReloadAble;
    }

    /**
     * Only the first non-null info is kept; later calls are ignored.
     */
    public void setAppInfo(MiniAppInfo appInfo) {
        if(mAppInfo != null) {
            return;
        }
        this.mAppInfo = appInfo;
    }

    public void setFinishAble(FinishAble finishAble) {
        this.mFinishAble = finishAble;
    }

    public void setShowTime(long showTime) {
        this.mShowTime = showTime;
    }

    public void setParams(MiniAppParams params) {
        this.mParams = params;
    }

    /**
     * Flushes in a fixed order: the async callback, then the ahead-load callback, then cached
     * interfaces, then a bridge built by each creator. Passing null still fires and clears both
     * pending callbacks with null.
     */
    public synchronized void setJsView(JsView jsView) {
        this.mJsView = jsView;

        if (mGetJsViewAsync != null){
            mGetJsViewAsync.onJsViewGot(jsView);
            mGetJsViewAsync = null;
        }

        if (mAheadLoadUrl != null){
            mAheadLoadUrl.onJsViewGot(jsView);
            mAheadLoadUrl = null;
        }

        if (mJSBridgeCache != null){
            Iterator<Map.Entry<String, Object> > iter = mJSBridgeCache.entrySet().iterator();
            while( iter.hasNext()){
                Map.Entry<String, Object> entry = iter.next();
                this.mJsView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
            mJSBridgeCache = null;
        }

        if (mJSBridgesCreators != null){
            for (JSViewBridgeCreator creator : mJSBridgesCreators){
                jsView.addJavascriptInterface(creator.createBridge(this), creator.bridgeName());
            }
        }
    }

    public void setReloadAble(ReloadAble reloadAble) {
        this.mReloadAble = reloadAble;
    }

    public void reload() {
        if(mReloadAble == null) {
            return;
        }
        mReloadAble.reload(this);
    }

    public int getState() {
        return mState;
    }

    public void setState(int novelState) {
        this.mState = novelState;
    }

    /**
     * Bridges are destroyed only when a view was set, since creators build their bridges only in
     * setJsView.
     */
    public void onAppRelease(){
        if (getJsView() != null){
            if (mJSBridgesCreators != null){
                for (JSViewBridgeCreator c : mJSBridgesCreators){
                    c.destroyBridge(this);
                }
            }
        }
    }

    public interface FinishAble {
        void finish(MiniApp app, boolean finishAllowed);
    }

    public interface ReloadAble {
        void reload(MiniApp app);
    }

    public interface GetJsViewCallback{
        void onJsViewGot(JsView view);
    }

}
