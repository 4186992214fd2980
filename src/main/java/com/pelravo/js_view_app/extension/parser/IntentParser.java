/*
 * Turns a launch Intent passed as extendData into MiniAppParams. The Intent's extras fill the
 * params. The URL comes from the Intent's data string, from an APPID extra, or from the extras
 * themselves. With a non-empty referrer, the URL is parsed again by the parser JSViewApp supplies;
 * otherwise the params go to JSViewAppNotifier with a StartMiniAppCallback.
 */
package com.pelravo.js_view_app.extension.parser;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import parsercallbacks.StartMiniAppCallback;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.ParserCallback;

import io.sentry.android.core.SentryLogcatAdapter;

public class IntentParser implements MiniAppParamsParser {
    @Override
    public boolean sniff(Uri url, Object extendData) {
        // Accepts only an Intent that has a non-empty scheme or a non-empty URL extra; the url
        // argument is ignored.
        if (extendData instanceof Intent) {
            Intent intent = (Intent) extendData;
            if (!TextUtils.isEmpty(intent.getScheme())) {
                return true;
            }
            if (intent.hasExtra("URL") && !TextUtils.isEmpty(intent.getStringExtra("URL"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parseUrl(Uri url, Object extendData, ParserCallback callback) {
        if (extendData instanceof Intent) {
            Intent intent = (Intent) extendData;
            MiniAppParams miniAppParams = new MiniAppParams();
            MiniAppParams.parseBundle(miniAppParams, intent.getExtras());

            String scheme = intent.getScheme();
            String urlString = null;
            if (!TextUtils.isEmpty(scheme)) {
                urlString = intent.getDataString();
                // String.replace changes every occurrence, so a jsvhttps data string becomes https
                // as well.
                if (scheme.startsWith("jsvhttp")) {
                    urlString = urlString.replace("jsvhttp", "http");
                }
                miniAppParams.setUrl(urlString);
            } else if (intent.hasExtra("APPID")) {
                miniAppParams.setUrl("jsvappid://" + intent.getStringExtra("APPID"));
            } else if (!intent.hasExtra("URL")) {
                callback.callback(1, null, null);
                return;
            }
            Log.i(TAG, "parseUrl: " + miniAppParams.getReferrer());
            if (!TextUtils.isEmpty(miniAppParams.getReferrer())) {
                parseUrl(miniAppParams, callback);
            } else {
                JSViewAppNotifier.notifyStartMiniApp(miniAppParams, null, new StartMiniAppCallback(this, callback));
            }
        } else {
            SentryLogcatAdapter.e("BundleParser", "extendData is not a bundle");
            callback.callback(2, null, null);
        }
    }

    private static final String TAG = "IntentParser";

    /**
     * Delegates to whatever parser JSViewApp provides, with null extendData, and wraps the
     * original params and callback in a ParseResultCallback.
     */
    public final void parseUrl(MiniAppParams miniAppParams, ParserCallback callback) {
        MiniAppParamsParser parser = JSViewApp.getInstance().getMiniAppParamsParser();
        Uri targetUrl = Uri.parse(miniAppParams.getUrl());

        parser.parseUrl(targetUrl, null, new parseresult.ParseResultCallback(this, miniAppParams, callback));
    }
}
