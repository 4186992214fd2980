/*
 * buildParams reads a committed version's app.cfg, fills MiniAppParams through parseJsvConfig,
 * rewrites relative url and baseUrl into file URIs inside that version's folder, and sets the app
 * name. When app.cfg has no core range, the one recorded in the cache entry is used.
 */
package com.pelravo.js_view_app.localization;

import android.net.Uri;
import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppParams;

import java.io.File;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/** Load params of a local mini-app package. */
public final class LocalPackageParams {
    private LocalPackageParams() {
    }

    /**
     * The package's app.cfg read as a jsv config; its url and baseUrl, when relative, point into the
     * version's folder. Null when the package can't be read.
     */
    public static MiniAppParams buildParams(JsLocalizationRepo repo, String appName, CacheEntry entry) {
        try {
            File dir = repo.versionDir(entry.version);
            JSONObject cfg = new JSONObject(JsLocalizationRepo.readText(new File(dir, "app.cfg")));
            MiniAppParams params = new MiniAppParams();
            MiniAppParams.parseJsvConfig(params, cfg);
            // A package without a url cannot be opened, so null is returned the same way as for an
            // unreadable file.
            if (TextUtils.isEmpty(params.getUrl())) {
                return null;
            }
            params.setUrl(localUrl(dir, params.getUrl()));
            params.setBaseUrl(localUrl(dir, params.getBaseUrl()));
            params.setAppName(appName);
            if (TextUtils.isEmpty(params.getCoreVersionRange())) {
                // The core recorded at commit time is the one that was downloaded with this
                // package.
                params.setCoreVersionRange(entry.core);
            }
            return params;
        } catch (Exception e) {
            SentryLogcatAdapter.e("JsLocalization", "buildParams failed ver=" + entry.version, e);
            return null;
        }
    }

    private static String localUrl(File dir, String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        return Uri.fromFile(new File(dir, url)).toString();
    }
}
