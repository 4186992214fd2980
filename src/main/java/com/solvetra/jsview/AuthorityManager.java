/*
 * Holds one authority state, a status and a data array, and copies it into every registered view's
 * core on each push. Local data comes in through loadAuthority. The server check runs its HTTP
 * request on a new thread and returns its answer by posting to the handler, where status and data
 * are updated and pushed. Neither the view map nor the two state fields is synchronized, so code
 * that touches them belongs on the handler's thread.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.solvetra.jsview.common_tools.TimeGapControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Package authority of the JsViews of this process. The app's local authority data and the
 * answer of the authority server (ProcessGlobalConfig auth URL, GET ?package=...) go to every
 * registered view's core through saveAuthorityData. Only an answer {"status":"success",
 * "data":[...]} from the server, or the intranet switch forceAuthorized, reports success; a
 * missing, failed or other answer reports failure and is retried once after the gap of
 * "JsViewAuthority".
 */
public class AuthorityManager {
    private static final String TAG = "AuthorityManager";
    private static final String PREFS = "JsViewAuthority";
    /**
     * One retry at most: a failure with count 0 is retried with count 1, and a failure of that
     * retry is given up.
     */
    private static final int MAX_RETRY = 1;
    private static final long RETRY_DELAY_MS = 180000L;

    /** Set by JsView.enableIntraNetMode: every view is reported authorized. */
    public static boolean forceAuthorized = false;

    private final Context context;
    private final Handler handler;
    private final SdkLoader loader;
    /**
     * Each view maps to the proxy that receives its core's authority data; registering the same
     * view again replaces its proxy.
     */
    private final HashMap<JsView, JsViewCoreProxy> views = new HashMap<>();
    private String localInfo = null;
    /**
     * Sent to views as it is. Local data replaces it, a successful server answer replaces it
     * again, and a server failure keeps it.
     */
    private JSONArray data = new JSONArray();
    /**
     * Stays 0 until a server answer with status success sets AUTHORITY_DATA_SUCCESS; a failure
     * sets it back to 0.
     */
    private int status = 0;

    public AuthorityManager(Context context, Handler handler, SdkLoader loader) {
        this.context = context;
        this.handler = handler;
        this.loader = loader;
    }

    /** Counts the starts of the process, kept across starts. */
    public static void incrementStartTimes(Context context) {
        // Read, then written back with apply, so the new count reaches disk asynchronously; a
        // missing key counts from 0.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("StartTimes", prefs.getInt("StartTimes", 0) + 1).apply();
    }

    // static entries used by the deferred tasks
    public static void applyLocalAuthorityAsyncFor(AuthorityManager am, ArrayList items, String tag) {
        // Stores the items as data first, then posts a follow-up task; status is not touched here.
        am.applyLocalAuthority(items);
        am.handler.post(new ListDispatchTask(am, items, tag, 1));
    }

    public static void applyLocalAuthorityFor(AuthorityManager am, ArrayList items) {
        am.applyLocalAuthority(items);
    }

    public static void notifyLocalAuthorityFor(AuthorityManager am, ArrayList items, String tag) {
        Log.d(TAG, "local authority applied, items=" + items.size());
        // The push sends what data and status hold now, not the items passed in.
        am.pushToViews();
    }

    public static void checkAuthorityFor(AuthorityManager am, int count) {
        am.checkAuthority(count);
    }

    public static void scheduleRetryFor(AuthorityManager am, int count) {
        // count is the number of retries so far; once it reaches MAX_RETRY, nothing more is
        // posted.
        if (count >= MAX_RETRY) {
            Log.w(TAG, "authority retry given up, count=" + count);
            return;
        }
        // The delayed task carries count + 1, and the server URL is read now, when the retry is
        // scheduled, not when it fires.
        am.handler.postDelayed(new DispatchTask(am, am.getServer(), count + 1, null, 1), RETRY_DELAY_MS);
    }

    public static void loadRemoteAuthorityFor(AuthorityManager am, String url, int count, SessionCallback callback) {
        am.loadRemoteAuthority(url, count, callback);
    }

    /** The retry: runs the request off the main thread. */
    public static void loadRemoteAuthorityOf(AuthorityManager am, String url, int count, SessionCallback callback) {
        new Thread(new DispatchTask(am, url, count, callback, 0)).start();
    }

    public static void handleRemoteResultFor(AuthorityManager am, JSONArray data, int count, SessionCallback callback,
            String status) {
        // Any status other than success gives 0; the server's array replaces the local data in
        // either case.
        am.status = "success".equals(status) ? JsViewCoreProxy.AUTHORITY_DATA_SUCCESS : 0;
        am.data = data;
        am.pushToViews();
    }

    public static void handleRemoteFailureFor(AuthorityManager am, SessionCallback callback) {
        // Only status changes; the last data stays and is pushed again with status 0.
        am.status = 0;
        am.pushToViews();
    }

    /** Takes the app's own authority data (a JSON array) and asks the server when checkRemote. */
    public void loadAuthority(String localData, boolean checkRemote) {
        localInfo = localData;
        ArrayList<Object> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(localData);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.get(i));
            }
        } catch (Exception e) {
            // Unparsable local data leaves items empty, so the posted task carries an empty list.
            Log.e(TAG, "Error: local authority data is no JSON array", e);
        }
        // Both tasks go through the handler, so they run after this call returns and in the order
        // posted: local data first, then the remote check with count 0.
        handler.post(new ListDispatchTask(this, items, localData, 0));
        if (checkRemote) {
            handler.post(new IntDispatchTask(this, 0, 0));
        }
    }

    public String getLocalInfo() {
        return localInfo;
    }

    public void registerView(JsView view, JsViewCoreProxy proxy) {
        // The new view gets the current state at once, so a late registration misses no earlier
        // result.
        views.put(view, proxy);
        proxy.saveAuthorityData(reportedStatus(), data);
    }

    public void unregisterView(JsView view) {
        views.remove(view);
    }

    private void applyLocalAuthority(ArrayList items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        data = array;
    }

    private int reportedStatus() {
        // The intranet switch overrides status, but data is still whatever was last stored.
        return forceAuthorized ? JsViewCoreProxy.AUTHORITY_DATA_SUCCESS : status;
    }

    private void pushToViews() {
        for (Map.Entry<JsView, JsViewCoreProxy> entry : views.entrySet()) {
            entry.getValue().saveAuthorityData(reportedStatus(), data);
        }
    }

    private String getServer() {
        return PluginManager.instance.getConfigStore().getAuth();
    }

    private void checkAuthority(int count) {
        // Inside the TimeGapControl gap the check is skipped, and no retry is scheduled.
        if (!TimeGapControl.ifOutGap(TimeGapControl.JSVIEW_AUTHORITY)) {
            Log.d(TAG, "authority check skipped within the gap");
            return;
        }
        new Thread(new DispatchTask(this, getServer(), count, null, 0)).start();
    }

    // runs off the main thread
    private void loadRemoteAuthority(String url, int count, SessionCallback callback) {
        // answer and answerStatus stay null on an empty URL, a non-200 answer or any exception,
        // and all of these take the failure branch.
        JSONArray answer = null;
        String answerStatus = null;
        if (url != null && !url.isEmpty()) {
            HttpURLConnection conn = null;
            try {
                String query = "package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
                // The package query is joined with & when the URL already has a query and with ?
                // otherwise: a URL ending in ?x=1 gets ?x=1&package=....
                conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, read);
                        }
                    }
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    // optString with a null fallback leaves answerStatus null when the field is
                    // missing; optJSONArray gives null when data is absent or is not an array.
                    answerStatus = json.optString("status", null);
                    answer = json.optJSONArray("data");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: authority request failed", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Results go back through the handler: this method runs on its own thread and changes no
        // field itself.
        if ("success".equals(answerStatus) && answer != null) {
            handler.post(new DeferredAction(this, answer, count, callback, answerStatus));
        } else {
            handler.post(new app.plugin.TaskDispatcher(this, callback, 2));
            handler.post(new IntDispatchTask(this, count, 1));
        }
    }
}
