/*
 * Keeps local copies of offline JS packages for each app name, and can download updates, find the
 * last usable package, or clear what is stored. The public methods switch to the application
 * context and queue a task on one lazily created background thread. Each task takes a lock object
 * for its app name before it touches that app's JsLocalizationRepo. Results go back through the
 * LocalizationCallback methods, posted on the main looper, and a null callback means nothing is
 * posted. When no cached version can run, resolveLocal installs the matching zip from
 * assets/localizationJs and registers it as a new version.
 */
package com.pelravo.js_view_app.localization;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.solvetra.jsview.DeferredCall;
import com.solvetra.jsview.DeferredCall2;
import com.solvetra.jsview.TaskDispatcher;
import com.solvetra.jsview.loader.core.TaskRunnable;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import io.sentry.android.core.SentryLogcatAdapter;

public class JSLocalizationUtil {
  /**
   * Every callback posted by the post* helpers runs on the main thread through this handler, never
   * on the worker thread.
   */
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  /**
   * Codes passed to onException. ERROR_CODE_CACHE_EMPTY is also used for any unexpected failure in
   * getLast, not only for an empty cache.
   */
  public static final int ERROR_CODE_UNKNOWN = -1;
  public static final int ERROR_CODE_CACHE_EMPTY = -2;
  public static final int ERROR_CODE_FAIL_APP_NAME = -3;
  public static final int ERROR_CODE_NETWORK_DISCONNECT = -4;

  /**
   * Single shared instance; the constructor is private.
   */
  public static final JSLocalizationUtil INSTANCE = new JSLocalizationUtil();

  /**
   * One lock object per app name. Entries are never removed, so an app name keeps the same lock
   * for the life of the instance.
   */
  private final ConcurrentHashMap<String, Object> mAppLocks = new ConcurrentHashMap<>();

  public interface LocalizationCallback {
    void onJSDownloaded(MiniAppParams miniAppParams);
    void onJSNothingToUpdate();
    void onResult(MiniAppParams miniAppParams);
    void onException(int code, Exception e);
  }

  /**
   * Guarded by the synchronized init and release; it is null after release until init runs again.
   */
  private ExecutorService mExecutor;
  
  static final String TAG = "JsLocalization";

  private JSLocalizationUtil() {
  }

  // Entry points used by the dispatch runnables.
  public static void notifyDownloaded(LocalizationCallback callback, MiniAppParams params) {
    deliverDownloaded(callback, params);
  }

  public static void runGetLastLocalization(
      JSLocalizationUtil util, String appName, Context context, LocalizationCallback callback) {
    util.getLastLocalizationParamsTask(appName, context, callback);
  }

  public static void notifyResult(LocalizationCallback callback, MiniAppParams params) {
    deliverResult(callback, params);
  }

  public static void runClearLocalVersion(JSLocalizationUtil util, String appName, Context context) {
    util.clearLocalVersionTask(appName, context);
  }

  public static void runEnqueueDownload(
      JSLocalizationUtil util,
      Context context,
      MiniAppParams miniAppParams,
      String cachedInfo,
      LocalizationCallback callback) {
    util.enqueueDownloadTask(miniAppParams, context, callback, cachedInfo);
  }

  public static void notifyError(LocalizationCallback callback, int code, Exception e) {
    deliverError(callback, code, e);
  }

  public static String getParentUrl(String url) {
    return OfflinePackageFetcher.parentUrl(url);
  }

  /**
   * Rebuilds the executor when it is absent or shut down. It has one thread, so queued tasks run
   * one at a time in the order they were submitted, at a priority just below normal.
   */
  public synchronized void init() {
    if (mExecutor == null || mExecutor.isShutdown()) {
      Log.i(TAG, "init executor");
      mExecutor =
          Executors.newSingleThreadExecutor(
              runnable -> {
                Thread thread = new Thread(runnable, "js-localization");
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
              });
    }
  }

  /**
   * shutdownNow interrupts the running task and discards queued ones, so discarded tasks never
   * post their callbacks.
   */
  public synchronized void release() {
    if (mExecutor != null) {
      Log.i(TAG, "release executor");
      mExecutor.shutdownNow();
      mExecutor = null;
    }
  }

  /**
   * Calls init every time, so work submitted after release silently starts a new thread.
   */
  private ExecutorService executor() {
    init();
    return mExecutor;
  }

  /**
   * putIfAbsent returns the earlier value or null, so two threads racing on the same name both end
   * up with the one stored object. A null appName throws NullPointerException because
   * ConcurrentHashMap rejects null keys.
   */
  private Object lockFor(String appName) {
    Object fresh = new Object();
    Object existing = mAppLocks.putIfAbsent(appName, fresh);
    return existing != null ? existing : fresh;
  }

  /**
   * Uses the application context so the queued task does not hold on to an Activity.
   */
  public void clearLocalVersion(Context context, String appName) {
    Context app = context.getApplicationContext();
    Log.i(TAG, "clearLocalVersion enqueue app=" + appName);
    executor().execute(new DeferredCall2(this, appName, app, 6));
  }

  /**
   * Holding the app's lock keeps the wipe from running in the middle of a fetch or resolve for the
   * same app.
   */
  private void clearLocalVersionTask(String appName, Context context) {
    synchronized (lockFor(appName)) {
      Log.i(TAG, "clearLocalVersion start app=" + appName);
      new JsLocalizationRepo(context, appName).clearAll();
      Log.i(TAG, "clearLocalVersion done app=" + appName);
    }
  }

  /**
   * When the app name is empty, nothing is queued here. jsv-info.json is requested from the parent
   * of the package URL, and VersionInfoResponseCallback carries on asynchronously with the same
   * params and callback. Otherwise the download is queued with no cached info.
   */
  public void doDownloadJS(Context context, MiniAppParams miniAppParams, LocalizationCallback callback) {
    Context app = context.getApplicationContext();
    Log.i(TAG, "doDownloadJS enter appName=" + miniAppParams.getAppName()
        + " url=" + miniAppParams.getUrl());

    if (TextUtils.isEmpty(miniAppParams.getAppName())) {
      String infoUrl =
          OfflinePackageFetcher.parentUrl(miniAppParams.getUrl()) + "/jsv-info.json";
      Log.i(TAG, "doDownloadJS resolve appName via " + infoUrl);
      JSViewHttpRequester.getText(
          infoUrl, new VersionInfoResponseCallback(this, miniAppParams, app, callback));
      return;
    }

    enqueueDownload(app, miniAppParams, null, callback);
  }

  /**
   * cachedInfo may be null; only whether it is present is logged.
   */
  final void enqueueDownload(
      Context context, MiniAppParams miniAppParams, String cachedInfo, LocalizationCallback callback) {
    Log.i(TAG, "download enqueue app=" + miniAppParams.getAppName()
        + " cachedInfo=" + (cachedInfo != null));
    executor().execute(new TaskRunnable(this, context, miniAppParams, cachedInfo, callback));
  }

  /**
   * Checks the network before taking the lock, fetches under the lock, then builds params outside
   * it. NOTHING_TO_UPDATE maps to onJSNothingToUpdate, RealAppNameException maps to
   * ERROR_CODE_FAIL_APP_NAME, and every other exception or a null params result maps to
   * ERROR_CODE_UNKNOWN.
   */
  private void enqueueDownloadTask(
      MiniAppParams miniAppParams,
      Context context,
      LocalizationCallback callback,
      String cachedInfo) {
    String appName = miniAppParams.getAppName();
    try {
      NetworkHelper net = NetworkHelper.getInstance();
      if (!net.isConnected(context)) {
        SentryLogcatAdapter.w(TAG, "download abort: no network app=" + appName);
        postError(callback, ERROR_CODE_NETWORK_DISCONNECT, new IOException("net disconnect"));
        return;
      }

      Pair<DownloadResult, CacheEntry> result;
      JsLocalizationRepo repo;
      // Only the fetch itself is serialized per app; building the result reads the repo after the
      // lock is released.
      synchronized (lockFor(appName)) {
        Log.i(TAG, "download locked app=" + appName);
        repo = new JsLocalizationRepo(context, appName);
        result = OfflinePackageFetcher.fetchUpdate(context, repo, miniAppParams, cachedInfo);
      }

      if (result.first == DownloadResult.NOTHING_TO_UPDATE) {
        Log.i(TAG, "download nothingToUpdate app=" + appName + " ver="
            + (result.second == null ? "?" : result.second.version));
        postNothing(callback);
        return;
      }

      MiniAppParams out = LocalPackageParams.buildParams(repo, appName, result.second);
      if (out == null) {
        SentryLogcatAdapter.e(TAG, "download build params failed app=" + appName);
        postError(callback, ERROR_CODE_UNKNOWN, new IllegalStateException("fail to build params"));
        return;
      }
      Log.i(TAG, "download ok app=" + appName + " ver=" + result.second.version
          + " url=" + out.getUrl());
      postDownloaded(callback, out);
    } catch (RealAppNameException mismatchException) {
      SentryLogcatAdapter.e(
          TAG, "download appName mismatch expect=" + appName + " real=" + mismatchException.appName);
      postError(callback, ERROR_CODE_FAIL_APP_NAME, mismatchException);
    } catch (Exception e) {
      SentryLogcatAdapter.e(TAG, "download failed app=" + appName, e);
      postError(callback, ERROR_CODE_UNKNOWN, e);
    }
  }

  public void getLastLocalizationParams(
      Context context, String appName, LocalizationCallback callback) {
    Context app = context.getApplicationContext();
    Log.i(TAG, "getLast enqueue app=" + appName);
    executor().execute(new com.pelravo.js_view_app.TaskRunnable(this, appName, app, callback));
  }

  /**
   * Maps the outcome to callbacks. A null resolve or any ordinary exception gives
   * ERROR_CODE_CACHE_EMPTY, while a missing bundled core gives ERROR_CODE_UNKNOWN.
   */
  private void getLastLocalizationParamsTask(
      String appName, Context context, LocalizationCallback callback) {
    try {
      MiniAppParams resolved;
      // The whole resolve runs under the app lock because it may prune and persist the index or
      // install an asset package.
      synchronized (lockFor(appName)) {
        Log.i(TAG, "getLast locked app=" + appName);
        resolved = resolveLocal(context, appName);
      }
      if (resolved == null) {
        SentryLogcatAdapter.w(TAG, "getLast empty app=" + appName);
        postError(callback, ERROR_CODE_CACHE_EMPTY, new IOException("Local cache is empty"));
        return;
      }

      Log.i(TAG, "getLast ok app=" + appName + " url=" + resolved.getUrl()
          + " engine=" + resolved.getEngineUrl());
      postResult(callback, resolved);
    } catch (AssetCoreNotBundledException assetCoreNotBundledException) {
      SentryLogcatAdapter.e(TAG, "getLast asset core not bundled app=" + appName,
          assetCoreNotBundledException);
      postError(callback, ERROR_CODE_UNKNOWN, assetCoreNotBundledException);
    } catch (Exception e) {
      SentryLogcatAdapter.w(TAG, "getLast failed app=" + appName, e);
      postError(callback, ERROR_CODE_CACHE_EMPTY, e);
    }
  }

  /**
   * Builds an ordered candidate list. The current version comes first if it is marked ready and
   * passes isVersionReady; then come the other ready entries sorted by VersionOrderComparator(0).
   * Entries that fail isVersionReady are removed from the index, which is then persisted once.
   * tryCandidates picks the first usable one; if none works, the bundled asset is installed and
   * used.
   */
  private MiniAppParams resolveLocal(Context context, String appName)
      throws AssetCoreNotBundledException, IOException, JSONException {
    Log.i(TAG, "resolveLocal start app=" + appName);
    JsLocalizationRepo repo = new JsLocalizationRepo(context, appName);
    ArrayList<CacheEntry> candidates = new ArrayList<>();
    boolean indexNeedsRepersist = false;

    CacheEntry currentEntry;
    // The assignment inside the condition leaves currentEntry non-null only when currentVersion is
    // set, present in the index, and marked ready.
    if (TextUtils.isEmpty(repo.index.currentVersion)
        || (currentEntry = repo.index.versions.get(repo.index.currentVersion)) == null
        || !currentEntry.ready) {
      currentEntry = null;
    }
    if (currentEntry != null) {
      if (!repo.isVersionReady(currentEntry.version)) {
        SentryLogcatAdapter.w(
            TAG, "repo current incomplete, drop ver=" + currentEntry.version);
        repo.index.versions.remove(currentEntry.version);
        repo.index.currentVersion = null;
        indexNeedsRepersist = true;
      } else {
        candidates.add(currentEntry);
        Log.i(TAG, "repo candidate[0]=current ver=" + currentEntry.version
            + " seq=" + currentEntry.seq + " core=" + currentEntry.core);
      }
    }

    ArrayList<CacheEntry> pool = new ArrayList<>(repo.index.versions.values());
    ArrayList<CacheEntry> readyPool = new ArrayList<>();
    for (CacheEntry candidate : pool) {
      if (!candidate.ready) {
        continue;
      }
      // Skips the current version, which is already in slot zero, so it is not tried twice.
      if (!candidates.isEmpty() && candidate.version.equals(candidates.get(0).version)) {
        continue;
      }
      if (!repo.isVersionReady(candidate.version)) {
        SentryLogcatAdapter.w(
            TAG, "repo stale incomplete, drop ver=" + candidate.version);
        repo.index.versions.remove(candidate.version);
        indexNeedsRepersist = true;
        continue;
      }
      readyPool.add(candidate);
    }
    readyPool.sort(new VersionOrderComparator(0));
    for (CacheEntry entry : readyPool) {
      if (!candidates.isEmpty() && entry.version.equals(candidates.get(0).version)) {
        continue;
      }
      candidates.add(entry);
      Log.i(TAG, "repo candidate ver=" + entry.version + " seq=" + entry.seq
          + " core=" + entry.core);
    }

    // Clears currentVersion if getEntry no longer finds it, so this write never names a dropped
    // version.
    if (indexNeedsRepersist) {
      if (repo.index.currentVersion != null
          && repo.index.getEntry(repo.index.currentVersion) == null) {
        repo.index.currentVersion = null;
      }
      repo.persistIndex();
    }

    Log.i(TAG, "repo diskReady candidates=" + candidates.size());
    MiniAppParams viaRepo = tryCandidates(context, repo, appName, candidates);
    if (viaRepo != null) {
      return viaRepo;
    }

    // Nothing usable on disk: install the package bundled in the assets.
    Log.i(TAG, "resolveLocal no runnable index package, try asset app=" + appName);
    // Asset lookup key is the repo's appId with "/" replaced by ".". For example, appId
    // "shop/home" gives key "shop.home" and looks for localizationJs/shop.home.zip. A null appId
    // gives "" and matches only a file named ".zip".
    String localRouteId = repo.appId;
    String localRouteKey = localRouteId == null ? "" : localRouteId.replace("/", ".");
    Log.i(TAG, "asset install start app=" + localRouteId + " safe=" + localRouteKey);
    AssetManager assetManager = context.getAssets();

    String[] assetZipFiles = assetManager.list("localizationJs");
    if (assetZipFiles == null) {
      throw new IOException("no assets/localizationJs");
    }

    String matchedAssetName = null;
    for (String candidateAsset : assetZipFiles) {
      if (candidateAsset.endsWith(".zip")) {
        // Removes the four characters of ".zip" to compare the base name with the key.
        String baseName = candidateAsset.substring(0, candidateAsset.length() - 4);
        if (baseName.equals(localRouteKey)) {
          matchedAssetName = candidateAsset;
          break;
        }
      }
    }
    if (matchedAssetName == null) {
      SentryLogcatAdapter.w(TAG, "asset zip missing safe=" + localRouteKey + " listed=" + Arrays.toString(assetZipFiles));
      throw new IOException("missing asset zip: " + localRouteKey + ".zip");
    }
    Log.i(TAG, "asset zip found " + matchedAssetName);

    // Extracts into an _extract subfolder of the staging dir so the version's contents can later
    // be moved up to the staging root.
    File coreStaging = repo.createStagingDir();
    File exRoot = new File(coreStaging, "_extract");
    if (!exRoot.mkdirs()) {
      throw new IOException("mkdir extract root");
    }
    Log.i(TAG, "asset unzip begin");
    try (InputStream in = assetManager.open("localizationJs/" + matchedAssetName);
        ZipInputStream zin = new ZipInputStream(in)) {
      LocalizationArchive.extractZip(exRoot, zin);
    }
    Log.i(TAG, "asset unzip done");

    // The zip may or may not wrap its contents in a folder named after the key; without that
    // folder, the search starts at the extract root.
    File appFolder = new File(exRoot, localRouteKey);
    if (!appFolder.isDirectory()) {
      appFolder = exRoot;
    }
    // The version folder is the first directory holding app.cfg, searched one level deep and then
    // two. For _extract/shop.home/1.2.0/app.cfg it is "1.2.0", and that folder name becomes the
    // version string.
    File versionFolder = null;
    File[] entries = appFolder.listFiles();
    if (entries != null) {
      for (File entry : entries) {
        if (entry.isDirectory() && new File(entry, "app.cfg").exists()) {
          versionFolder = entry;
          break;
        }
      }
      if (versionFolder == null) {
        for (File parent : entries) {
          if (!parent.isDirectory()) {
            continue;
          }
          File[] children = parent.listFiles();
          if (children == null) {
            continue;
          }
          for (File child : children) {
            if (child.isDirectory() && new File(child, "app.cfg").exists()) {
              versionFolder = child;
              break;
            }
          }
          if (versionFolder != null) {
            break;
          }
        }
      }
    }
    if (versionFolder == null) {
      throw new IOException("asset zip has no version package");
    }
    Log.i(TAG, "asset versionDir=" + versionFolder.getName());

    // Moves each entry into the staging root, falling back to copy-then-delete when rename fails,
    // for example across file systems.
    File[] toMove = versionFolder.listFiles();
    if (toMove != null) {
      for (File payload : toMove) {
        File dest = new File(coreStaging, payload.getName());
        if (!payload.renameTo(dest)) {
          JsLocalizationRepo.copyRecursively(payload, dest);
          JsLocalizationRepo.deleteRecursively(payload);
        }
      }
    }
    JsLocalizationRepo.deleteRecursively(exRoot);

    File cfgFile = new File(coreStaging, "app.cfg");

    // COREVERSIONRANGE defaults to an empty string when app.cfg omits it.
    JSONObject cfg = new JSONObject(JsLocalizationRepo.readText(cfgFile));
    String version = versionFolder.getName();
    String core = cfg.optString("COREVERSIONRANGE", "");
    Log.i(TAG, "asset prepared ver=" + version + " core=" + core);
    // Unlike ensureCoreForEntry, this path does not wait for a download. A missing core deletes
    // the staging dir and throws, which getLast reports as ERROR_CODE_UNKNOWN.
    if (!CoreDownloadHelper.isCoreDownloaded2(context, core)) {
      JsLocalizationRepo.deleteRecursively(coreStaging);
      String msg =
          "Asset localization requires bundled core, but missing: "
              + core
              + " (app="
              + localRouteId
              + ", ver="
              + version
              + ")";
      SentryLogcatAdapter.e(TAG, msg);
      throw new AssetCoreNotBundledException(msg, core);
    }
    Log.i(TAG, "asset commitStaging ver=" + version + " core=" + core);
    // Registers the staged files as a new version and marks it used before building the params.
    CacheEntry entry = repo.commitStaging(version, core);
    Log.i(TAG, "asset install done ver=" + entry.version + " seq=" + entry.seq);
    repo.markUsed(entry.version);
    MiniAppParams result = LocalPackageParams.buildParams(repo, appName, entry);
    Log.i(TAG, "resolveLocal from asset done ver=" + entry.version);
    return result;
  }

  /**
   * markUsed runs before buildParams, so a candidate whose params turn out null is still marked
   * used. Returns null for an empty list or when every candidate fails.
   */
  private MiniAppParams tryCandidates(
      Context context, JsLocalizationRepo repo, String appName, List<CacheEntry> pool) {
    for (CacheEntry candidate : pool) {
      Log.i(TAG, "resolveLocal try ver=" + candidate.version
          + " seq=" + candidate.seq + " core=" + candidate.core);
      if (!ensureCoreForEntry(context, candidate)) {
        SentryLogcatAdapter.w(
            TAG, "resolveLocal skip ver=" + candidate.version
                + " core unavailable: " + candidate.core);
        continue;
      }
      repo.markUsed(candidate.version);
      MiniAppParams params = LocalPackageParams.buildParams(repo, appName, candidate);
      if (params == null) {
        SentryLogcatAdapter.w(TAG, "resolveLocal params null ver=" + candidate.version);
        continue;
      }
      Log.i(TAG, "resolveLocal chosen ver=" + candidate.version
          + " core=" + candidate.core);
      return params;
    }
    return null;
  }

  /**
   * Returns true at once if the core is present and false when offline. Otherwise it blocks on
   * awaitCoreDownload, where a null error string means success. That wait holds both the app lock
   * and the single worker thread, so other queued tasks wait as well.
   */
  private boolean ensureCoreForEntry(Context context, CacheEntry candidate) {
    if (candidate == null) {
      return false;
    }
    boolean ready = CoreDownloadHelper.isCoreDownloaded2(context, candidate.core);
    if (ready) {
      return true;
    }
    if (!NetworkHelper.getInstance().isConnected(context)) {
      SentryLogcatAdapter.w(TAG, "resolveLocal core missing and offline core=" + candidate.core);
      return false;
    }

    Log.i(TAG, "resolveLocal core missing, awaitReady core=" + candidate.core);
    String error = CoreDownloadHelper.awaitCoreDownload(context, candidate.core);
    if (error != null) {
      SentryLogcatAdapter.w(TAG, "resolveLocal awaitReady fail core=" + candidate.core + " err=" + error);
      return false;
    }
    return true;
  }

  /**
   * Carries the core version range that was missing when the asset package was prepared.
   */
  public static final class AssetCoreNotBundledException extends Exception {
    public final String coreVersion;

    public AssetCoreNotBundledException(String message, String coreVersion) {
      super(message);
      this.coreVersion = coreVersion;
    }
  }

  /**
   * The deliver* methods call the callback directly on the current thread; the post* methods below
   * route the same calls through the main-thread handler.
   */
  private static void deliverDownloaded(LocalizationCallback callback, MiniAppParams params) {
    callback.onJSDownloaded(params);
  }

  private static void deliverError(LocalizationCallback callback, int code, Exception e) {
    callback.onException(code, e);
  }

  private static void deliverResult(LocalizationCallback callback, MiniAppParams params) {
    callback.onResult(params);
  }

  /**
   * Like the other post* helpers, it drops the call when the callback is null.
   */
  private static void postDownloaded(LocalizationCallback callback, MiniAppParams out) {
    if (callback == null) {
      return;
    }
    MAIN.post(new LocalizationCallbackRunnable(callback, out, 0));
  }

  static void postError(LocalizationCallback callback, int code, Exception e) {
    if (callback == null) {
      return;
    }
    MAIN.post(new DeferredCall(code, callback, e, 2));
  }

  private static void postNothing(LocalizationCallback callback) {
    if (callback == null) {
      return;
    }
    MAIN.post(new TaskDispatcher(5, callback));
  }

  private static void postResult(LocalizationCallback callback, MiniAppParams out) {
    if (callback == null) {
      return;
    }
    MAIN.post(new LocalizationCallbackRunnable(callback, out, 1));
  }

}
