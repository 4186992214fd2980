package com.pelravo.js_view_app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.MiniAppParamsParserFactory;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.parser.SupportSchemes;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The mini-app framework's process-wide state: the config store, the URL parsers, and what the
 * app hands in (observer, StartUpHook, listeners, external objects). The config store answers
 * before {@link #init}.
 */
public final class JSViewApp {
    private static final String TAG = "JSViewApp";

    /**
     * Answers of the app to the notifications {@link JSViewAppNotifier} sends; true means the app
     * handled it.
     */
    public interface JSViewAppListener {
        boolean onHistoryAdd(MiniAppInfo info);

        boolean onHistoryRemove(MiniAppInfo info);

        boolean onJSViewCoreMismatch(String lastCoreVersion, MiniAppParams params);

        boolean onJSViewStartLoad(JsViewManager manager, String url);

        void onJSViewLoadSuccess(JsViewManager manager, String url);

        boolean onJSViewLoadFail(JsViewManager manager, int errorCode);
    }

    private static final JSViewApp sInstance = new JSViewApp();

    private final Map<String, Object> mConfig = new HashMap<>();
    private final Map<String, Object> mExternalObjects = new HashMap<>();
    private Context mContext;
    private MiniAppParamsParser mParser;
    private MiniAppObserver mMiniAppObserver;
    private StartUpHook mStartUpHook;
    private JSViewAppListener mListener;
    private MiniAppLifecycleCallback mMiniAppLifecycleCallback;

    private JSViewApp() {
    }

    public static JSViewApp getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public Object getConfig(String key) {
        synchronized (mConfig) {
            return mConfig.get(key);
        }
    }

    public boolean hasConfig(String key) {
        synchronized (mConfig) {
            return mConfig.containsKey(key);
        }
    }

    public void setConfig(String key, Object value) {
        synchronized (mConfig) {
            mConfig.put(key, value);
        }
    }

    public boolean getBooleanConfig(String key) {
        return getBooleanConfig(key, false);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue) {
        Object value = getConfig(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntConfig(String key) {
        Object value = getConfig(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Object getExternalObject(String name) {
        synchronized (mExternalObjects) {
            return mExternalObjects.get(name);
        }
    }

    public void setExternalObject(String name, Object object) {
        synchronized (mExternalObjects) {
            mExternalObjects.put(name, object);
        }
    }

    public MiniAppObserver getMiniAppObserver() {
        return mMiniAppObserver;
    }

    public void setMiniAppObserver(MiniAppObserver observer) {
        mMiniAppObserver = observer;
    }

    public StartUpHook getStartUpHook() {
        return mStartUpHook;
    }

    public void setStartUpHook(StartUpHook hook) {
        mStartUpHook = hook;
    }

    public JSViewAppListener getJSViewAppListener() {
        return mListener;
    }

    public void setJSViewAppListener(JSViewAppListener listener) {
        mListener = listener;
    }

    public MiniAppLifecycleCallback getMiniAppLifecycleCallback() {
        return mMiniAppLifecycleCallback;
    }

    public void setMiniAppLifecycleCallback(MiniAppLifecycleCallback callback) {
        mMiniAppLifecycleCallback = callback;
    }

    /**
     * One parser over all {@link MiniAppParamsParserFactory}s found by ServiceLoader, choosing by
     * the URI's scheme as the factories' {@link SupportSchemes} name them.
     */
    public synchronized MiniAppParamsParser getMiniAppParamsParser() {
        if (mParser == null) {
            Map<String, MiniAppParamsParser> parsers = new HashMap<>();
            for (MiniAppParamsParserFactory factory
                    : ServiceLoader.load(MiniAppParamsParserFactory.class, JSViewApp.class.getClassLoader())) {
                SupportSchemes schemes = factory.getClass().getAnnotation(SupportSchemes.class);
                if (schemes == null) {
                    io.sentry.android.core.d.t(TAG, "no @SupportSchemes on " + factory.getClass().getName());
                    continue;
                }
                MiniAppParamsParser parser = factory.create(mContext);
                for (String scheme : schemes.value()) {
                    parsers.put(scheme, parser);
                }
            }
            mParser = new SchemeParser(parsers);
        }
        return mParser;
    }

    private static final class SchemeParser implements MiniAppParamsParser {
        private final Map<String, MiniAppParamsParser> mParsers;

        SchemeParser(Map<String, MiniAppParamsParser> parsers) {
            mParsers = parsers;
        }

        private MiniAppParamsParser find(Uri uri) {
            return (uri == null || uri.getScheme() == null) ? null : mParsers.get(uri.getScheme());
        }

        @Override
        public boolean sniff(Uri uri, Object extendData) {
            MiniAppParamsParser parser = find(uri);
            return parser != null && parser.sniff(uri, extendData);
        }

        @Override
        public void parseUrl(Uri uri, Object extendData, ParserCallback callback) {
            MiniAppParamsParser parser = find(uri);
            if (parser == null) {
                io.sentry.android.core.d.c(TAG, "no parser for " + uri);
                callback.callback(2, null, null);
                return;
            }
            parser.parseUrl(uri, extendData, callback);
        }
    }
}
