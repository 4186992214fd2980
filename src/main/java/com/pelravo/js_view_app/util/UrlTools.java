/*
 * Merges one URL's fragment and query parameters into another URL.
 */
package com.pelravo.js_view_app.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UrlTools {
    private static final String TAG = "UrlTools";

    /**
     * Keeps destUrl's scheme, authority and path, takes sourceUrl's fragment when it has one, and
     * rebuilds the query with destination-only names first, then all source names, keeping the
     * first value of each. For example, source a?x=1#f and dest b?x=2&y=3 give b?y=3&x=1#f.
     * Destination-only names come out in HashSet order.
     */
    public static String uriFragmentQueryMerge(String sourceUrl,String destUrl) {
        Uri sourceUri = Uri.parse(sourceUrl);
        Uri destUri = Uri.parse(destUrl);
        Set<String> sourceQueryVars = sourceUri.getQueryParameterNames();
        Uri.Builder resultUriBuilder = destUri.buildUpon();
        String encodeFragment = sourceUri.getEncodedFragment();
        if(!TextUtils.isEmpty(encodeFragment)) {
            resultUriBuilder.encodedFragment(encodeFragment);
        }
        HashSet<String> destQerys = new HashSet<>(destUri.getQueryParameterNames());
        for(String qv :sourceQueryVars) {
            destQerys.remove(qv);
        }
        resultUriBuilder.clearQuery();
        for(String qv :destQerys) {
            resultUriBuilder.appendQueryParameter(qv,destUri.getQueryParameter(qv));
        }
        for(String qv :sourceQueryVars) {
            resultUriBuilder.appendQueryParameter(qv,sourceUri.getQueryParameter(qv));
        }
        return resultUriBuilder.build().toString();
    }
}
