/*
 * Holds, in one instance made at class load, the process's config map and external-object map,
 * each locked on itself, together with the context from init and the app's observer.
 * getMiniAppParamsParser builds once a dispatcher over the parsers that ServiceLoader finds, keyed
 * by URI scheme, and hands each URI to the parser that owns its scheme. Config that
 * MarketApplication writes is read back by MainActivity, and the observer set here is the one
 * MiniAppServiceObserver forwards to.
 */
package com.pelravo.js_view_app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.MiniAppParamsParserFactory;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.parser.SupportSchemes;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The mini-app framework's process-wide state: the config store, the URL parsers, and what the
 * app hands in (observer, external objects). The config store answers before {@link #init}.
 */
public final class JSViewApp {
    private static final String TAG = "JSViewApp";

    /**
     * Made at class load, so getInstance never returns null and needs no lock.
     */
    private static final JSViewApp sInstance = new JSViewApp();

    /**
     * Read and written only inside blocks synchronized on the map itself; a stored null looks the
     * same as a missing key to getConfig, but hasConfig tells them apart.
     */
    private final Map<String, Object> mConfig = new HashMap<>();
    private final Map<String, Object> mExternalObjects = new HashMap<>();
    /**
     * Null until init; the parsers are built with whatever it holds at the first
     * getMiniAppParamsParser call, so init must come before that call.
     */
    private Context mContext;
    private MiniAppParamsParser mParser;
    private MiniAppObserver mMiniAppObserver;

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
        // Only a real Boolean counts: a stored String "true" or a missing key gives defaultValue.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntConfig(String key) {
        Object value = getConfig(key);
        // Any Number is narrowed to int: 2.9 gives 2, a Long beyond the int range wraps, and a
        // missing or non-numeric value gives 0.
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

    /**
     * One parser over all {@link MiniAppParamsParserFactory}s found by ServiceLoader, choosing by
     * the URI's scheme as the factories' {@link SupportSchemes} name them.
     */
    public synchronized MiniAppParamsParser getMiniAppParamsParser() {
        // The synchronized method keeps two threads from loading the factories twice; every later
        // call returns the same parser, even one built with no schemes.
        if (mParser == null) {
            Map<String, MiniAppParamsParser> parsers = new HashMap<>();
            for (MiniAppParamsParserFactory factory
                    : ServiceLoader.load(MiniAppParamsParserFactory.class, JSViewApp.class.getClassLoader())) {
                SupportSchemes schemes = factory.getClass().getAnnotation(SupportSchemes.class);
                // A factory without the annotation is skipped with a warning and never created.
                if (schemes == null) {
                    SentryLogcatAdapter.w(TAG, "no @SupportSchemes on " + factory.getClass().getName());
                    continue;
                }
                // One parser per factory, shared by every scheme that factory names.
                MiniAppParamsParser parser = factory.create(mContext);
                for (String scheme : schemes.value()) {
                    // When two factories name the same scheme, the one ServiceLoader yields later
                    // replaces the earlier one.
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
            // The lookup matches the scheme string exactly, so a null URI or one with no scheme
            // has no parser.
            return (uri == null || uri.getScheme() == null) ? null : mParsers.get(uri.getScheme());
        }

        @Override
        public boolean sniff(Uri uri, Object extendData) {
            MiniAppParamsParser parser = find(uri);
            // Without a parser the answer is false instead of an error.
            return parser != null && parser.sniff(uri, extendData);
        }

        @Override
        public void parseUrl(Uri uri, Object extendData, ParserCallback callback) {
            MiniAppParamsParser parser = find(uri);
            if (parser == null) {
                SentryLogcatAdapter.e(TAG, "no parser for " + uri);
                // A URI with no parser still gets its callback, with code 2 and null results, so
                // the caller is not left waiting.
                callback.callback(2, null, null);
                return;
            }
            parser.parseUrl(uri, extendData, callback);
        }
    }
}
