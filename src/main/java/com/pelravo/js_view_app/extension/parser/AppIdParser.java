/*
 * Resolves a jsvappid URI, whose authority is an app id, into a launchable URL. parseUrl copies
 * the query into a map and may swap the id through a local JSON mapping file. It then builds a
 * lookup URI from the static override or the configured domain, and sends an asynchronous
 * JSViewHttpRequester request whose AppInfoResponseCallback carries all of that state.
 * handleAppInfoResponse turns a lookup reply into the final URL and reports code 1. handleError
 * reports code 2 with only the original URI and its parameters.
 */
package com.pelravo.js_view_app.extension.parser;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import parsercallbacks.AppInfoResponseCallback;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import io.sentry.instrumentation.file.SentryFileInputStream;

import org.json.JSONObject;

public class AppIdParser implements MiniAppParamsParser {

    private static final String TAG = "AppIdParser";

    /**
     * Static, so it is shared by every instance. When set, it replaces the default lookup address
     * entirely, including that address's fixed query; only appid is appended.
     */
    private static Uri sAppIdUri;

    @Override
    public boolean sniff(Uri uri, Object extendData) {
        // The scheme match is exact and case-sensitive; a null URI is rejected.
        return (uri != null) && ("jsvappid".equals(uri.getScheme()));
    }

    /**
     * Reads until end of stream and decodes the bytes as UTF-8; the input stream is left open for
     * the caller to close.
     */
    private static String InputStreamToString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        output.flush();
        output.close();
        byte[] byteArray = output.toByteArray();
        String result = new String(byteArray, "UTF-8");
        return result;
    }

    /**
     * Returns the mapped id, or null when the file is absent, unreadable, not a JSON object, or
     * has no entry for appId. Every exception is printed and swallowed.
     */
    private static String appIdMapping(File mappingFile, String appId) {
        try {
            if (!mappingFile.exists()) {
                return null;
            }
            FileInputStream appIdMappingsIs =
                    SentryFileInputStream.Factory.create(new FileInputStream(mappingFile), mappingFile);
            String jsonString = InputStreamToString(appIdMappingsIs);
            appIdMappingsIs.close();
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObject.optString(appId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With no override and no domain config, appId abc yields the default entrance URL with
     * category, subtype and then appid=abc. A domain config value replaces only the host; it is
     * cast to String, so a non-string value throws ClassCastException.
     */
    private Uri buildAppIdRequestUri(String appId) {
        if (sAppIdUri != null) {
            return sAppIdUri.buildUpon().appendQueryParameter("appid", appId).build();
        }

        String domain = "launcher.cluster.example";
        if (JSViewApp.getInstance().hasConfig("domain")) {
            domain = (String) JSViewApp.getInstance().getConfig("domain");
        }
        String urlString = "https://" + domain + "/discovery/entrance?category=lightapp&subtype=latestInfo";

        Uri uri = Uri.parse(urlString);

        return uri.buildUpon().appendQueryParameter("appid", appId).build();
    }

    public final void handleAppInfoResponse(
            String resp,
            Uri originUri,
            HashMap<String, Object> queryMap,
            String originUriFragment,
            Object extendData,
            ParserCallback callback,
            String appId) {
        // Failure follows a fixed chain, and each step ends in handleError with code 2: an
        // unparsable body; a status other than 200 (optInt gives 0 when it is absent); no data
        // object; no entry for appId; or no url string.
        JSONObject respJson = Common.parseObject(resp);
        MiniAppParams miniAppParams = new MiniAppParams();
        miniAppParams.setBaseUrl(originUri.toString());
        if (respJson == null || respJson.optInt("status") != 200) {
            SentryLogcatAdapter.e(TAG, "content data error");
            handleError(callback, originUri, extendData, queryMap);
            return;
        }
        JSONObject data = respJson.optJSONObject("data");
        if (data == null) {
            SentryLogcatAdapter.e(TAG, "no data");
            handleError(callback, originUri, extendData, queryMap);
            return;
        }
        // Looked up under the appId argument, which parseUrl replaces with the mapped id when a
        // mapping exists.
        JSONObject appInfo = data.optJSONObject(appId);
        if (appInfo == null) {
            handleError(callback, originUri, extendData, queryMap);
            return;
        }

        String targetUrl = appInfo.optString("url", null);
        if (targetUrl == null) {
            handleError(callback, originUri, extendData, queryMap);
            return;
        }
        Uri uri = Uri.parse(targetUrl);

        // A target without a scheme is resolved against the original URI's UrlPrefix query value.
        // With a prefix ending in /apps/, the url game/index.html gives .../apps/game/index.html.
        // A prefix ending in /apps without a slash drops that segment and gives
        // .../game/index.html. UrlPrefix leaves queryMap before parsing, so it is never forwarded,
        // even when the prefix is malformed and the target stays relative.
        if (TextUtils.isEmpty(uri.getScheme())) {
            String urlPrefixString = originUri.getQueryParameter("UrlPrefix");
            if (urlPrefixString != null) {
                queryMap.remove("UrlPrefix");
                try {
                    URI urlPrefix = new URI(urlPrefixString);
                    uri = Uri.parse(makeURL(urlPrefix, targetUrl));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        // Target query parameters are merged into queryMap and override original parameters of the
        // same name.
        for (String key : uri.getQueryParameterNames()) {
            queryMap.put(key, uri.getQueryParameter(key));
        }
        // The URL is rebuilt from scheme, authority, path and fragment only; the query is
        // regenerated below from the merged map.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme()).encodedAuthority(uri.getAuthority()).path(uri.getPath());
        if (!TextUtils.isEmpty(uri.getFragment())) {
            uriBuilder.encodedFragment(uri.getFragment());
        }

        ArrayList<Map.Entry<String, Object>> params =
                new ArrayList<>(MiniAppParams.parsePairs(miniAppParams, queryMap.entrySet()));
        // A non-empty original fragment replaces the target's fragment. With no parameters and no
        // fragment, the rebuilt URL is left as is.
        if (!params.isEmpty() || !TextUtils.isEmpty(originUriFragment)) {
            for (Map.Entry<String, Object> entry : params) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
            if (!TextUtils.isEmpty(originUriFragment)) {
                uriBuilder.encodedFragment(originUriFragment);
            }
        }
        miniAppParams.setUrl(uriBuilder.build().toString());
        // extendData entries join the reported list only after setUrl, so they reach the callback
        // but never the URL query.
        if (extendData instanceof Map) {
            Collection params1 =
                    MiniAppParams.parsePairs(miniAppParams, ((Map) extendData).entrySet());
            params.addAll(params1);
        }
        callback.callback(1, miniAppParams, params);
    }

    /**
     * Failure path shared by parse and response errors. The base URL is the original URI, and code
     * 2 is reported with the existParams entries; extendData is applied to miniAppParams but left
     * out of that list.
     */
    public final void handleError(
            ParserCallback callback, Uri originUri, Object extendData, HashMap<String, Object> existParams) {
        MiniAppParams miniAppParams = new MiniAppParams();
        miniAppParams.setBaseUrl(originUri.toString());
        MiniAppParams.parsePairs(miniAppParams, existParams.entrySet());
        if (extendData instanceof Map) {
            MiniAppParams.parsePairs(miniAppParams, ((Map) extendData).entrySet());
        }
        callback.callback(2, miniAppParams, existParams.entrySet());
    }

    /**
     * Absolute urls come back unchanged; only scheme-less ones are resolved against baseURI by
     * standard URI resolution.
     */
    private String makeURL(URI baseURI, String url) throws URISyntaxException {
        URI resourceURI = new URI(url);
        if (resourceURI.getScheme() == null) {
            resourceURI = baseURI.resolve(resourceURI);
        }
        return resourceURI.toString();
    }

    private void requestAppInfo(
            Uri requestUri,
            Uri originUri,
            HashMap<String, Object> queryMap,
            String originUriFragment,
            Object extendData,
            ParserCallback callback,
            String appId) {
        requestAppInfoInternal(
                requestUri,
                originUri,
                queryMap,
                originUriFragment,
                extendData,
                callback,
                appId,
                false);
    }

    /**
     * fallback is carried unchanged into the AppInfoResponseCallback; requestAppInfo always starts
     * with false.
     */
    public final void requestAppInfoInternal(
            Uri requestUri,
            Uri originUri,
            HashMap<String, Object> queryMap,
            String originUriFragment,
            Object extendData,
            ParserCallback callback,
            String appId,
            boolean fallback) {
        JSViewHttpRequester.getText(
                requestUri.toString(),
                new AppInfoResponseCallback(
                        this,
                        originUri,
                        requestUri,
                        queryMap,
                        originUriFragment,
                        extendData,
                        callback,
                        appId,
                        fallback));
    }

    /**
     * Affects every later lookup in every instance, because the field is static.
     */
    public static void setAppIdUri(String uri) {
        AppIdParser.sAppIdUri = Uri.parse(uri);
    }

    @Override
    public void parseUrl(Uri url, Object extendData, ParserCallback callback) {
        // Only the first value of a repeated query name is kept, since getQueryParameter returns
        // the first.
        HashMap<String, Object> queryMap = new HashMap<>();
        for (String key : url.getQueryParameterNames()) {
            queryMap.put(key, url.getQueryParameter(key));
        }
        String urlFragment = url.getFragment();
        String appId = url.getAuthority();

        // Mapping files are tried in a fixed order, and the first one with an entry wins; later
        // files are not read. Without any mapping, the authority is used as the app id as it
        // stands.
        String appIdMapping = appIdMapping(new File("/data/local/tmp/AppIdMapping.json"), appId);
        if (appIdMapping == null) {
            appIdMapping = appIdMapping(new File("/sdcard/AppIdMapping.json"), appId);
        }
        if (appIdMapping == null) {
            Log.d(TAG, "ExternalStorageDirectory:" + Environment.getExternalStorageDirectory());
            appIdMapping =
                    appIdMapping(
                            new File(Environment.getExternalStorageDirectory() + "/AppIdMapping.json"),
                            appId);
        }
        if (appIdMapping != null) {
            appId = appIdMapping;
        }
        Uri requestUri = buildAppIdRequestUri(appId);
        if (requestUri == null) {
            handleError(callback, url, extendData, queryMap);
            return;
        }
        requestAppInfo(requestUri, url, queryMap, urlFragment, extendData, callback, appId);
    }
}
