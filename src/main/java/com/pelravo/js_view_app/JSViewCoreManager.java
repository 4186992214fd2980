/*
 * Process-wide singleton that tracks JS core versions. load marks a version as loading and hands
 * it to a CoreUpdateThread. retry points the update URL at the next backup and starts an
 * SdkRequestThread. prePareDns passes the URL, an HTTP DNS address and the authority server to
 * JsView before any request. The two listener collections, the loading map and the ready list are
 * each guarded by synchronizing on that collection, so callers and worker threads can use them at
 * the same time.
 */
package com.pelravo.js_view_app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelravo.jsviewhttpdns.AliHttpDnsUtils;
import com.solvetra.jsview.JsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Loads JS cores through {@link CoreUpdateThread} (update URL and backups from the config) and
 * tells the listeners how loading goes. Silent loads tell only the whole-loading listeners.
 */
public final class JSViewCoreManager {
    private static final String TAG = "JSViewCoreManager";
    /**
     * Leading whitespace is skipped and only the first run of digits counts, so a version that
     * starts with a sign or a letter does not match.
     */
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    public interface CoreLoadingStateListener {
        void onCoreStartLoad(String version);

        void onProgress(String version, int major, int minor, int totalLength, int downloadedLength, String source);

        void onCoreFail(String version, String reason);

        /**
         * @param status {@link JsView.JsViewReadyCallback#CORE_SO_LOADED} when the core runs here.
         * @param suggest {@link JsView.JsViewReadyCallback#SUGGEST_NEW_PROCESS} when it needs a new process.
         */
        void onCoreReady(String version, int status, int suggest);
    }

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one manager.
     */
    private static JSViewCoreManager sInstance;

    /**
     * Update URL taken from a backup by retry; while it is null, runPreDownloadCore falls back to
     * the "coreUpdateUrl" config value.
     */
    String mCoreUpdateUrl;
    /**
     * Backup URLs are used in array order; mCurrentBackupIndex is the next one to try and only
     * grows in retry.
     */
    String[] mBackupUrls;
    int mCurrentBackupIndex;
    int mDebugPort;
    String mLastCoreVersion;
    /**
     * Both listener lists are package-private and are locked on themselves; registering the same
     * listener twice keeps one entry.
     */
    final Collection<CoreLoadingStateListener> mListeners = new ArrayList<>();
    final Collection<CoreLoadingStateListener> mInternalListeners = new ArrayList<>();
    final Collection<CallbackHolder> mReadyToWorks = new ArrayList<>();
    /**
     * Per-version loading flag; a version with no entry, or a false entry, counts as not loading.
     */
    final Map<String, Boolean> mCoreLoadingStatus = new HashMap<>();
    /**
     * May hold the same version more than once, which is why isMultiple counts distinct entries.
     */
    final List<String> mReadyCoreList = new ArrayList<>();

    private JSViewCoreManager() {
    }

    public static synchronized JSViewCoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new JSViewCoreManager();
        }
        return sInstance;
    }

    /**
     * The number a core version range starts with ("811136+", "1021239", "1021239_branch"), or
     * {@link JsView#INVALID_CORE_REVISION}.
     */
    public static int getIntCoreVersion(String range) {
        if (range == null) {
            return JsView.INVALID_CORE_REVISION;
        }
        // Example: "811136+" gives 811136, "  1021239_branch" gives 1021239, and "v2" or an empty
        // string gives INVALID_CORE_REVISION.
        Matcher matcher = LEADING_NUMBER.matcher(range);
        if (!matcher.find()) {
            return JsView.INVALID_CORE_REVISION;
        }
        try {
            // Digits that overflow an int, such as "99999999999", throw here and end up as
            // INVALID_CORE_REVISION.
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            return JsView.INVALID_CORE_REVISION;
        }
    }

    static void runPreDownloadCore(JSViewCoreManager manager, Context context, String version,
                                   CoreLoadingStateListener listener) {
        // A backup URL chosen by retry takes precedence over the configured one, so a pre-download
        // follows the same host as the last retry.
        String updateUrl = manager.mCoreUpdateUrl != null
                ? manager.mCoreUpdateUrl : (String) JSViewApp.getInstance().getConfig("coreUpdateUrl");
        manager.prePareDns((Application) context.getApplicationContext(), version, updateUrl);
        // The caller's listener is wrapped in a CoreLoadingForwarder instead of being passed
        // directly.
        JsView.preDownloadSdk(context, version, new CoreLoadingForwarder(listener));
    }

    public void setDebugPort(int port) {
        mDebugPort = port;
    }

    public String getLastCoreVersion() {
        return mLastCoreVersion;
    }

    public void registerCoreLoadingStateListener(CoreLoadingStateListener listener) {
        synchronized (mListeners) {
            // Keeps duplicates out, so each registered listener is told once per event.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterCoreLoadingStateListener(CoreLoadingStateListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void registerWholeCoreLoadingStateListener(CoreLoadingStateListener listener) {
        synchronized (mInternalListeners) {
            if (!mInternalListeners.contains(listener)) {
                mInternalListeners.add(listener);
            }
        }
    }

    public void unregisterWholeCoreLoadingStateListener(CoreLoadingStateListener listener) {
        synchronized (mInternalListeners) {
            mInternalListeners.remove(listener);
        }
    }

    public boolean isCoreDownloaded(Context context, String version) {
        return JsView.isVersionDownloaded(context, version);
    }

    public boolean isCoreReady(Context context, String version) {
        synchronized (mReadyCoreList) {
            // The local list is checked first; only when it has no match does the call ask JsView
            // whether the version is loaded.
            if (mReadyCoreList.contains(version)) {
                return true;
            }
        }
        return JsView.isVersionLoaded(context, version);
    }

    public boolean isCoreLoading(String version) {
        synchronized (mCoreLoadingStatus) {
            return Boolean.TRUE.equals(mCoreLoadingStatus.get(version));
        }
    }

    /**
     * More than one core has been loaded in this process, so a new stack needs a new process.
     */
    public boolean isMultiple() {
        synchronized (mReadyCoreList) {
            // The set removes duplicates: ["1021239", "1021239"] gives size 1 and false, while
            // ["811136", "1021239"] gives 2 and true.
            return new HashSet<>(mReadyCoreList).size() > 1;
        }
    }

    public void loadCore(Application application, String version) {
        load(application, version, false);
    }

    public void loadCoreSilence(Application application, String version) {
        load(application, version, true);
    }

    private void load(Application application, String version, boolean quiet) {
        synchronized (mCoreLoadingStatus) {
            // Set before the thread starts, so isCoreLoading already returns true when load
            // returns.
            mCoreLoadingStatus.put(version, true);
        }
        new CoreUpdateThread(this, application, version, quiet).start();
    }

    public void preDownloadCore(Context context, String version, CoreLoadingStateListener listener) {
        // The download runs on its own thread, so this call returns at once.
        new Thread(new TaskRunnable(this, context, version, listener, 0)).start();
    }

    /**
     * Hands the update URL, its host's address when the HTTP DNS knows one, and the configured
     * authority server to JsView before a core request.
     */
    void prePareDns(Application application, String version, String coreUpdateUrl) {
        if (!TextUtils.isEmpty(coreUpdateUrl)) {
            JsView.changeCoreUpdateUrl(coreUpdateUrl);
            // Uri.getHost is null for a URL without a host, and in that case the DNS lookup is
            // skipped.
            String host = Uri.parse(coreUpdateUrl).getHost();
            String ip = host == null ? null : AliHttpDnsUtils.getSingleton().getAlterIP(host);
            if (!TextUtils.isEmpty(ip)) {
                // A host address is handed to JsView only when the HTTP DNS returned a non-empty
                // one; otherwise the download resolves the host normally.
                JsView.setCoreDownloadHostDns(application, host, JsView.HOST_DNS_TYPE_REPAIR_DOMAIN, new String[]{ip});
            }
        }
        Object authorityServer = JSViewApp.getInstance().getConfig("authorityServer");
        // Only a non-empty String config value is passed on; a missing or other-typed value leaves
        // the authority server unchanged.
        if (authorityServer instanceof String && !((String) authorityServer).isEmpty()) {
            JsView.changeAuthorityServer((String) authorityServer);
        }
    }

    /**
     * Requests the core again from the next backup update URL; false when none is left, and the
     * next load starts again from the configured URL.
     */
    boolean retry(Application application, String version, CoreVersionReadyCallback callback) {
        if (mBackupUrls != null && mCurrentBackupIndex < mBackupUrls.length) {
            // Example with two backups: the first failure uses index 0 and moves the index to 1,
            // the second uses index 1 and moves it to 2, and the third finds no backup left.
            mCoreUpdateUrl = mBackupUrls[mCurrentBackupIndex++];
            SentryLogcatAdapter.w(TAG, "core " + version + " failed, retry with " + mCoreUpdateUrl);
            new SdkRequestThread(this, application, version, callback).start();
            return true;
        }
        // Clearing the URL makes later requests use the configured update URL again.
        mCoreUpdateUrl = null;
        return false;
    }
}
