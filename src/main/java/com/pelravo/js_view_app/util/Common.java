/*
 * Static helpers for a JavaScript-view app: reading streams and files into text, rebuilding a
 * mini-app URL with merged query parameters and a chosen fragment, testing focus ancestry,
 * matching the current process name against fixed names, turning a JSON description into an
 * Intent, and running work on the main thread. The only shared state is the main-looper handler,
 * used to post work from other threads. makeSELDANIXIntent depends on parseObject returning null
 * for unparsable input. getLoadUrlAndParamsInner writes its rebuilt URL back into the passed
 * params as well as returning the merged pairs.
 */
package com.pelravo.js_view_app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelravo.js_view_app.bean.MiniAppParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common {
    private static final String TAG = "Common";

    /**
     * Bytes are collected in full before a single UTF-8 decode, so a multibyte character split
     * across two 1024-byte reads still decodes correctly. The input stream is left open for the
     * caller to close.
     */
    public static String InputStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        for (int i = is.read(bytes); i != -1; i = is.read(bytes)) {
            bao.write(bytes, 0, i);
        }
        bao.flush();
        bao.close();
        byte[] ba = bao.toByteArray();
        String string = new String(ba, "UTF-8");
        return string;
    }

    /**
     * shell cat command
     *
     */
    public static String cat(String path) throws IOException {
        // Every line, the last one included, gets a "\n" appended, so "\r\n" endings become "\n"
        // and a file without a trailing newline gains one. The try-with-resources closes the
        // reader even when a read fails.
        StringBuilder fileData = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new io.sentry.instrumentation.file.SentryFileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                fileData.append(line);
                fileData.append("\n");
            }
        }
        return fileData.toString();
    }

    /**
     * Carries a result code together with a typed payload.
     */
    public interface CommonResultCallback<T> {
        void onResult(int resultCode, T data);
    }

    public static Collection<Map.Entry<String, Object>> getLoadUrlAndParamsInner(
            MiniAppParams params, Map<String, Object> data, String fragment) {
        String initialUrl = params.getUrl();
        Uri urlObject = Uri.parse(initialUrl);
        String path = urlObject.getEncodedPath();
        String f = urlObject.getEncodedFragment();
        int index = initialUrl.indexOf(path);
        String baseUrl = initialUrl.substring(0, index) + path;

        boolean containsKeyWithNoName = false;

        // Pairs from MiniAppParams.parseUri are appended again in order. A null value becomes the
        // literal text "null" instead of being omitted.
        Collection<Map.Entry<String, Object>> querys = MiniAppParams.parseUri(params, urlObject);
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, Object> pair : querys) {
            if (pair.getKey().isEmpty()) {
                containsKeyWithNoName = true;
            }
            builder.appendQueryParameter(pair.getKey(),
                    pair.getValue() == null ? "null" : pair.getValue().toString());
        }

        // Pairs from data are appended after the URL pairs. Because originalQurys.addAll adds them
        // to the collection from parseUri, the returned collection holds the URL pairs first and
        // the data pairs after them.
        if (data != null && !data.isEmpty()) {
            Collection<Map.Entry<String, Object>> originalQurys = querys;
            querys = MiniAppParams.parsePairs(params, data.entrySet());

            // Add customized query parameters to the collection of final query parameters
            originalQurys.addAll(querys);
            for (Map.Entry<String, Object> pair : querys) {
                if (pair.getKey().isEmpty()) {
                    containsKeyWithNoName = true;
                }
                builder.appendQueryParameter(pair.getKey(),
                        pair.getValue() == null ? "null" : pair.getValue().toString());
            }
            querys = originalQurys;
        }

        // A non-empty fragment argument wins over the URL's own fragment. When neither is present,
        // the rebuilt URL has no fragment.
        if (fragment != null && !fragment.isEmpty()) {
            builder.encodedFragment(fragment);
        } else {
            if(f != null && !f.isEmpty()){
                Log.d(TAG, "fragment_tmp:"+f);
                builder.encodedFragment(f);
            }
        }

        // An empty key makes the builder emit "?=value". For example, a first pair ("", "home")
        // yields "...index.html?=home", which becomes "...index.html?home". Only the first "?=" is
        // rewritten.
        String trimmedUrl = containsKeyWithNoName
                ? builder.build().toString().replaceFirst("\\?=", "?")
                : builder.build().toString();
        // Callers read the rebuilt URL from params; the return value carries only the pairs.
        params.setUrl(trimmedUrl);
        return querys;
    }

    /**
     * Returns false when the context is not an Activity and true when nothing has focus. Otherwise
     * it returns true when the subject's parent, not the subject itself, is the focused view or
     * one of that view's ancestors.
     */
    public static boolean isInFocusChain(Context context, View subject) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return false;
        }

        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return true;
        }
        if (currentFocus == subject.getParent()) {
            return true;
        }

        View root = currentFocus.getRootView();
        if (root == null) {
            return false;
        }

        // The walk stops before the root, so the root itself is never compared with the subject's
        // parent.
        View ancestor = (View) currentFocus.getParent();
        while (ancestor != null && ancestor != root) {
            if (ancestor == subject.getParent()) {
                return true;
            }
            ancestor = (View) ancestor.getParent();
        }
        return false;
    }

    /**
     * Created when the class loads and bound to the main looper, so posted runnables always run on
     * the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Check that the current process is a subprocess of JSView
     *
     * @param context current context, allows for context instances
     * @return true if JSView is a subprocess
     */
    public static boolean isJSViewProcess(Context context) {
        // The current pid is looked up among the running processes to find this process's name. A
        // null list or a missing pid leaves the name empty, and the method returns false.
        int p = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == p) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(processName)) {
            // Only an exact match counts. With package "com.x", the name "com.x:sdk" returns true,
            // while the main process "com.x" returns false.
            return Arrays.asList(
                    context.getPackageName() + ":subpage1",
                    context.getPackageName() + ":subpage2",
                    context.getPackageName() + ":subpage3",
                    context.getPackageName() + ":QuickShow",
                    context.getPackageName() + ":sdk",
                    context.getPackageName() + ":data").contains(processName);
        }
        return false;
    }

    /**
     * Build an Intent according to the given intent parameters
     *
     * @param context current context, allows for context instances
     * @param intentStr intent parameters as JSON
     * @return Intent
     */
    public static Intent makeSELDANIXIntent(Context context, String intentStr) {
        JSONObject obj = parseObject(intentStr);
        if (obj == null) {
            return null;
        }
        String activity = null;
        if (!TextUtils.isEmpty(obj.optString("activity"))) {
            activity = obj.optString("activity");
        }
        String action = null;
        if (!TextUtils.isEmpty(obj.optString("action"))) {
            action = obj.optString("action");;
        }
        String packageName = null;
        if (!TextUtils.isEmpty(obj.optString("packageName"))) {
            packageName = obj.optString("packageName");;
        }
        String uri = null;
        if (!TextUtils.isEmpty(obj.optString("uri"))) {
            uri = obj.optString("uri");;
        }
        // "services" and then "broadcast" overwrite the activity value, so the last non-empty key
        // wins and is used as the component class name.
        if (!TextUtils.isEmpty(obj.optString ("services"))) {
            activity = obj.optString("services");
        }
        if (!TextUtils.isEmpty(obj.optString("broadcast"))) {
            activity = obj.optString("broadcast");
        }

        Intent intent = null;
        // With only a package name, the package manager's launch intent is used. If the package
        // name is also absent, intent stays null and the method returns null.
        if (TextUtils.isEmpty(activity) && TextUtils.isEmpty(action) && TextUtils.isEmpty(uri)) {
            // Activity corresponding to the unique package name will be opened when there is
            // only a package name
            if (packageName != null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
        } else {
            intent = new Intent();
            if (activity != null) {
                ComponentName component = new ComponentName(packageName, activity);
                intent.setComponent(component);
            }
            if (action != null) {
                intent.setAction(action);
            }
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            if (uri != null) {
                intent.setData(Uri.parse(uri));
            }
        }
        if (intent == null) {
            return null;
        }

        JSONArray array;
        // Flags are OR-ed together with addFlags. Entries that are not integers read as 0 and so
        // add nothing.
        if (obj.has("flags") && obj .opt("flags") instanceof JSONArray) {
            array = obj.optJSONArray("flags");
            for (int i = 0; i < array.length(); i++) {
                intent.addFlags(array.optInt(i));
            }
        }

        if (obj.has("category") && obj .opt("category") instanceof JSONArray) {
            array = obj.optJSONArray("category");
            for (int i = 0; i < array.length(); i++) {
                intent.addCategory(array.optString(i));
            }
        }

        // Each array element is an object whose keys become extras. Strings and booleans are kept
        // as they are, numbers are truncated to int (2.7 becomes 2), and other value types are
        // skipped.
        if (obj.has("param") && obj .opt("param") instanceof JSONArray) {
            array = obj.optJSONArray("param");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.optJSONObject(i);
                Iterator iterator = jobj.keys();
                Object iobj = null;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    iobj = jobj.opt(key);
                    if (iobj instanceof String) {
                        intent.putExtra(key, (String) iobj);
                    } else if (iobj instanceof Number) {
                        intent.putExtra(key, ((Number) iobj).intValue());
                    } else if (iobj instanceof Boolean) {
                        intent.putExtra(key, ((Boolean) iobj).booleanValue());
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Any exception during parsing is printed and turned into a null result, so callers need to
     * check for null.
     */
    public static JSONObject parseObject(String string) {
        try {
            return new JSONObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns. Elsewhere it is
        // queued, and this returns before it runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // U+3000, the ideographic space, becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII 33 to 126. For
            // example, full-width 'A' (65313) becomes 'A' (65). Both bounds are exclusive.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String toJSON(Map<String, Object> parameters) {
        // The map is wrapped by org.json, so nested maps and collections become JSON objects and
        // arrays.
        return new JSONObject(parameters).toString();
    }
}
