/*
 * Finds a usable JsView core build for the app, reports its directories through SyncCallback, and
 * keeps local core revisions tidy afterwards. Requests queue in pendingRequests under lock and run
 * one at a time. processNextRequest picks a version (the caller's, else the embedded SDK's) and
 * tries a debug archive, the local cache and the embedded SDK. It then binds the loader service
 * and, only when nothing local matched, asks that service for the core over
 * RequestRemoteJsvCoreV4. Later steps that carry a request sequence number refresh access times of
 * revisions in use, push them to the service and remove revisions unused past seven days. init
 * must run first, and the static bridge methods let the deferred task classes reach private state
 * and steps.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.solvetra.jsview.common_tools.FileUtils;
import com.solvetra.jsview.common_tools.LocalCoreDirs;
import com.solvetra.jsview.common_tools.LocalJscEngineDirs;
import com.solvetra.jsview.common_tools.SentryCallbackAdapter;
import com.solvetra.jsview.common_tools.SystemInfo;
import com.solvetra.jsview.common_tools.TimeOfWorld;
import com.solvetra.jsview.common_tools.ZipUtils;
import com.solvetra.jsview.loader.client.LoaderClient;
import com.solvetra.jsview.loader.core.BridgeCallback;
import com.solvetra.jsview.loader.intf.ParamsBuilder;

import app.plugin.TaskDispatcher;

import util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Cross-process JsView SDK syncer
public class CoreSyncer {

	/**
	 * One day is 86400000 ms; cleanExpiredCores removes a revision only when now minus its access
	 * time is strictly greater than this.
	 */
	private static long REVISION_EXPIRE_MS = 86400000L * 7; // 7 days
	private Context context;
	private Handler mainHandler;

	/**
	 * Null means no flags; when set, requestRemoteCore sends it as JSON text through
	 * EnableDebugFlags before each remote request.
	 */
	private JSONObject debugFlags = null;

    /**
     * Assigned in init; the instance methods that check versions dereference it, so they throw
     * NullPointerException before init.
     */
    private EmbeddedSdkProxy embeddedCore = null;

	// update the last use time if now we are still use this core revisions
	private HashSet<String> usedRevisions = new HashSet<String>();

	/**
	 * Bumped by each startDownloadThread; the later steps compare the number they were given with
	 * this value and stop once a newer run has started.
	 */
	private int requestSeq = 0;

	/**
	 * One DNS answer passed to the loader service; the host name is the hostDns map key, so the
	 * constructor does not keep its hostName argument.
	 */
	public static class HostDnsEntry {
		public String[] ips;
		public int type;

		public HostDnsEntry(final String hostName, final int type, final String[] ips) {
			this.ips = ips;
			this.type = type;
		}
	}

	/**
	 * Guarded by its own monitor, not by lock; every later remote request sends the whole map.
	 */
	private HashMap<String, HostDnsEntry> hostDns = new HashMap<>();

	/**
	 * Directory paths handed to SyncCallback.onCoreInfo, filled from LocalCoreDirs by loadCoreInfo
	 * or from a fixed unpacked layout by debugLoadCore.
	 */
	public static class CoreInfo {
		String version;
		String dexDir;
		String odexDir;
		String forgeLibsDir;
		String v8LibsDir;
		String jsDir;
	}

	public interface SyncCallback {
		// If failed, return errMsg
		void onError(String errMsg);
		// If success, return the paths for caller to use.
		void onCoreInfo(CoreInfo info);

		/**
		 * Receives the StepMax, StepNow, DownTotal, DownNow and Info values of a CoreDownload
		 * event, as read by CoreDownloadListener with 0 or null when absent.
		 */
		void onProgress(int stepMax, int stepNow, int downTotal, int downNow, String info);
	}

	/**
	 * Read and changed under lock in this class; while currentRequest is non-null no further
	 * request starts.
	 */
	private LinkedList<ListenerRegistry> pendingRequests = new LinkedList<>();
	private ListenerRegistry currentRequest = null;
	private Object lock = new Object();

	// static entries used by the deferred tasks
	public static Context getContext(CoreSyncer syncer) {
		return syncer.context;
	}

	public static Object getLock(CoreSyncer syncer) {
		return syncer.lock;
	}

	public static LinkedList<ListenerRegistry> getPendingRequests(CoreSyncer syncer) {
		return syncer.pendingRequests;
	}

	public static ListenerRegistry getCurrentRequest(CoreSyncer syncer) {
		return syncer.currentRequest;
	}

	public static void setCurrentRequest(CoreSyncer syncer, ListenerRegistry request) {
		syncer.currentRequest = request;
	}

	/**
	 * processNextRequest returns at once while a request is current, so the queue only advances
	 * after currentRequest is cleared, for example with setCurrentRequest(syncer, null).
	 */
	public static void processNextRequest(CoreSyncer syncer) {
		syncer.processNextRequest();
	}

	public static void onServiceConnected(CoreSyncer syncer, ConnectState connectState, int coreSync, String version,
			String cookiePage, SyncCallback listener, ServiceConnector connector) {
		syncer.onServiceConnected(connectState, coreSync, version, cookiePage, listener, connector);
	}

	public static void checkBindTimeout(CoreSyncer syncer, ConnectState connectState, SyncCallback listener) {
		syncer.checkBindTimeout(connectState, listener);
	}

	public static void markCoreSynced(CoreSyncer syncer, ServiceConnector connector) {
		syncer.markCoreSynced(connector);
	}

	public static void startDownloadThread(CoreSyncer syncer, String version, ServiceConnector connector) {
		syncer.startDownloadThread(version, connector);
	}

	public static void waitTimeAndCheck(int currentRequestSeq, ServiceConnector connector, CoreSyncer syncer) {
		syncer.waitTimeAndCheck(currentRequestSeq, connector);
	}

	public static void checkTimeAndSync(int currentRequestSeq, ServiceConnector connector, CoreSyncer syncer) {
		syncer.checkTimeAndSync(currentRequestSeq, connector);
	}

	public static void syncIfCurrent(CoreSyncer syncer, int currentRequestSeq) {
		syncer.syncIfCurrent(currentRequestSeq);
	}

	public static void unbindCoreService(CoreSyncer syncer, ServiceConnector connector, LoaderClient.AckInfo result) {
		syncer.unbindCoreService(connector, result);
	}

	public static void unbindCoreServiceWhenIdle(CoreSyncer syncer, ServiceConnector connector, LoaderClient.AckInfo result) {
		syncer.unbindCoreServiceWhenIdle(connector, result);
	}

	public static void loadCoreInfoDeferred(CoreSyncer syncer, String version, SyncCallback listener) {
		syncer.loadCoreInfoDeferred(version, listener);
	}

	public static void loadEmbeddedCore(CoreSyncer syncer, String version, SyncCallback listener) {
		syncer.loadEmbeddedCore(version, listener);
	}

	public static void extractDebugCore(CoreSyncer syncer, File sdkDebugMake, SyncCallback listener) {
		syncer.extractDebugCore(sdkDebugMake, listener);
	}

	// 请求JsView SDK
	public void requestCore(String configVersion, String triggerCookiePage, SyncCallback callback) {
		// Each call queues its own registry, even for a version already queued; the queue is
		// processed after the lock is released, so binding and file checks run without holding it.
		synchronized(lock) {
			ListenerRegistry listenerRegistry = new ListenerRegistry(configVersion, triggerCookiePage);
			listenerRegistry.addListener(callback);
			pendingRequests.addLast(listenerRegistry);
		}

		processNextRequest();
	}

	// 添加域名DNS
	public void putHostDns(String hostName, int type, String[] ips) {
		// A later call for the same host replaces the earlier entry.
		synchronized(hostDns) {
			hostDns.put(hostName, new HostDnsEntry(hostName, type, ips));
		}
	}

	public static boolean hasCoreRevision(Context context, String revision) {
		// The same removeForApkChanged step runs before each local revision lookup in this class,
		// so this answers as loadLocalCore would.
		LocalCoreDirs.removeForApkChanged(context);
		return LocalCoreDirs.hasRevision(context, revision);
	}

	public String getCurrentVersion() {
        // Null when the embedded SDK proxy has no version method.
        if(embeddedCore.hasGetVersionMethod()) {
            return embeddedCore.getVersion(true);
        }

        return null;
	}

	// 同步JsView SDK到本地
	private void processNextRequest() {
        final String requestingVersion;
        final String cookiePage;
        final ListenerRegistry registry;

		// Only one request runs at a time: a non-null currentRequest or an empty queue ends the
		// call without work.
		synchronized(lock) {
			if(currentRequest != null) {
				return;
			}

			if(pendingRequests.size() <= 0) {
				return;
			}

			// peek leaves the entry at the head of the queue; this method does not remove it.
			registry = pendingRequests.peek();

			requestingVersion = registry.sdkVersion;
			cookiePage = registry.cookiePage;

			currentRequest = registry;
		}

		final Context context = this.context;
		// Every later step of this request reports to this listener, not directly to the caller's
		// callback.
		final SdkSyncListener listener = new SdkSyncListener(this);

		// DEBUG only
		final int debugCore = loadDebugCoreFromTmp(listener) ? 1 : 0;

		String targetVersion = requestingVersion;
		// 确定要同步的SDK版本：若未指定，则尝试嵌入式SDK
		// ---------------------------------------------------------
		// No input version, use embedded core instead
		if(debugCore == 0 && (targetVersion == null || targetVersion.isEmpty())) {
			// A debug archive skips this fallback, leaving the version as requested even when it
			// is null or empty; otherwise an empty or null version is replaced by the embedded
			// SDK's version.
			targetVersion = getEmbeddedVersion(embeddedCore);
			// The request then fails with no version before any service binding.
			if(targetVersion == null) {
				reportError(listener, "no version");
				return;
			}
		}

		// 尝试加载本地版本SDK
		// ---------------------------------------------------------
		int coreSync = debugCore == 0 ? loadLocalCore(targetVersion, listener) : debugCore;

		// 绑定到远程服务
		// ---------------------------------------------------------
		// connect to the exact package if the service package specified
		String servicePackage = getServicePackage(context);
		// getServicePackage always returns the app's own package name, so the service is looked up
		// there.
		final Intent serviceIntent = buildConnectIntent(context, servicePackage);

        // connect to service
        final ConnectState connectState = new ConnectState();

		// wait service to be connected
        Log.d("SdkSync", "start to bindService");
		// The adapter bundles the same arguments onServiceConnected takes: coreSync (1 for local
		// or debug, 2 for embedded, 0 for remote), the chosen version and the cookie page. A false
		// return means the system could not bind, and the request fails with BindServiceFailed.
		if(!bindCoreService(serviceIntent, listener, new ActionCallbackAdapter(this, connectState, coreSync, targetVersion, cookiePage, listener))) {
            Log.e("SdkSync", "Failed to start JsViewLoaderService.");
            reportError(listener, "BindServiceFailed");
            return;
        }

        // The delayed task gets the same ConnectState and listener pair that checkBindTimeout
        // takes, 15 seconds after binding starts.
        mainHandler.postDelayed(new DeferredCall2(this, connectState, listener, 2), 15000L);
    }

	// Returns 1 when loaded from local cache, 2 when loading from embedded SDK, 0 when remote sync is needed
	private int loadLocalCore(String targetVersion, SyncCallback listener) {
		// The local cache wins over the embedded SDK: a cached revision loads at once (result 1),
		// and the embedded SDK is used only when its version equals the target exactly and its
		// library is valid (result 2).
		LocalCoreDirs.removeForApkChanged(context);
		if(LocalCoreDirs.hasRevision(context, targetVersion)) {
			loadCoreInfo(targetVersion, listener);
			return 1;
		}

		if(embeddedCore.hasGetVersionMethod()) {
            String version = embeddedCore.getVersion(true);
            if(version != null && version.equals(targetVersion) && embeddedCore.isLibValid()) {
                // A DeferredTask on a new thread takes over, so this returns without waiting;
                // result 2 makes the connected step skip the remote request.
                new Thread(new DeferredTask(this, version, listener, 1)).start();
                return 2;
            }
        }

		return 0;
	}

	private void onServiceConnected(ConnectState connectState, int coreSync, String version, String cookiePage,
			SyncCallback listener, ServiceConnector connector) {
		// connected is set before the timeout check so a timeout task running later treats the
		// bind as on time; if the timeout already fired, its error was reported and this
		// connection is ignored.
		connectState.connected = true;
		if(connectState.timedOut) {
			Log.e("SdkSync", "give up onConnected task when timeout");
			return;
		}

		// Example: coreSync 1 with version X marks the connector synced and passes X to
		// onCoreReady, while coreSync 2 passes null, which only holds the service and waits for it
		// to go idle.
		if(coreSync == 0) {
			requestRemoteCore(connector, version, cookiePage, listener);
		} else {
			connector.jsViewCoreSynced = true;
			if(coreSync != 2) {
				onCoreReady(connector, version);
			} else {
				onCoreReady(connector, null);
			}
		}
	}

	private void checkBindTimeout(ConnectState connectState, SyncCallback listener) {
		// Whichever of this and onServiceConnected runs first decides the outcome: a timeout sets
		// timedOut and reports BindServiceTimeout, and a later connection is then dropped.
		if(!connectState.connected) {
			connectState.timedOut = true;
			reportError(listener, "BindServiceTimeout");
		} else {
			Log.d("SdkSync", "service in load ontime");
		}
	}

	private void markCoreSynced(ServiceConnector connector) {
		// Passing null to onCoreReady means only holding the service and waiting for idle.
		connector.jsViewCoreSynced = true;
		onCoreReady(connector, null);
	}

	// 启动服务
	public void startService() {
		String servicePackage = getServicePackage(context);
		Intent serviceIntent = buildConnectIntent(context, servicePackage);
		// No SyncCallback is given, so a failed bind is only logged; the RuntimeException exists
		// only to carry a stack trace into the log.
		if(!bindCoreService(serviceIntent, null, new BridgeCallback(1, this))) {
		    Log.e("SdkSync", "", new RuntimeException("Failed to start JsViewLoaderService."));
        }
	}

	// 构建SDK版本列表
	public static List<String> listCoreVersions(final Context context) {
        // Returns null when there are no local revisions and no embedded version; the embedded
        // version is appended last without checking whether it is already listed.
        LocalCoreDirs.removeForApkChanged(context);
        ArrayList<String> ret = LocalCoreDirs.listRevisions(context);
        EmbeddedSdkProxy embeddedSdkProxy = EmbeddedSdkProxy.getInstance(context);
        String embedded = getEmbeddedVersion(embeddedSdkProxy);
        if(embedded != null) {
        	if(ret == null) {
        		ret = new ArrayList<String>();
			}
			ret.add(embedded);
		}
		return ret;
	}

	// 清除调试标志
	public void clearDebugFlags()
	{
		// With flags null, the next remote request sends no EnableDebugFlags call.
		debugFlags = null;
	}

	// 添加调试标志
	public void addDebugFlag(String flag, String param) {
		// Flags accumulate across calls, and a repeated flag name overwrites its earlier param.
		if(debugFlags == null) {
			debugFlags = new JSONObject();
		}

		try {
			debugFlags.put(flag, param);
		} catch (JSONException e) {
			Log.e("SdkSync", "JSON error:", e);
		}
	}

	public void init(Context context, Handler mainHandler) {
		Log.d("SdkSync", "init Syncer with context="+context);
	    // Must run before any request, because the request path reads context, mainHandler and
	    // embeddedCore.
	    this.context = context;
	    this.mainHandler = mainHandler;
        this.embeddedCore = EmbeddedSdkProxy.getInstance(context);
	}

	// DEBUG使用：快速加载SDK
	public static void debugLoadCore(String dirBase, SyncCallback listener) {
		try {
			// A null ABI falls back to armeabi-v7a. Example: dirBase /sdk with ABI arm64-v8a gives
			// /sdk/jni/arm64-v8a/ for both the forge and v8 library directories.
			final String sdkDebugMakeArchABI = SystemInfo.getCurrentRuntimeABI();
			final String jniDir;
			if(sdkDebugMakeArchABI == null) {
				jniDir = dirBase + "/jni/armeabi-v7a/";
			} else {
				jniDir = dirBase + "/jni/" + sdkDebugMakeArchABI + "/";
			}

			CoreInfo coreInfo = new CoreInfo();
			// A fixed version string is reported for this debug layout, whatever the unpacked
			// files hold.
			coreInfo.version = "999999";
			coreInfo.dexDir = dirBase + "/assets/jsview_core/dex/";
			coreInfo.odexDir = dirBase + "/odex/";
			coreInfo.forgeLibsDir = jniDir;
			coreInfo.v8LibsDir = jniDir;
			coreInfo.jsDir = dirBase + "/assets/jsview_core/js/jsviewcore/";

			Log.d("SdkSync", "debugCore dex=" + coreInfo.dexDir +
					"\nforge=" + coreInfo.forgeLibsDir +
					"\nv8=" + coreInfo.v8LibsDir +
					"\njs=" + coreInfo.jsDir);

			// Any exception, including one thrown by the listener, is logged and swallowed, so the
			// listener then gets neither onCoreInfo nor onError.
			listener.onCoreInfo(coreInfo);
		} catch (Exception e) {
			Log.e("SdkSync", "DebugJsViewCore prepare error:", e);
		}
	}

	// 加载远程版本
	private void requestRemoteCore(ServiceConnector connector, String version, String cookiePage, SyncCallback listener) {
		final String packageName = context.getPackageName();
		CommonUtils.logDebug("RequestSdk with core version:", version, "SdkSync");

		final LoaderClient service = connector.client;

		// Sent as a synchronous call, so the flags reach the service before the core request
		// below.
		if(debugFlags != null) {
			service.syncCall("EnableDebugFlags", ParamsBuilder.build(debugFlags.toString()));
		}

		JSONObject extraJson = new JSONObject();
		// Trace headers, coreUpdateSuffix and cookies are sent only when the request names a
		// cookie page; host DNS and ABI below are sent either way.
		if(cookiePage != null) {
			Bundle header = PluginManager.instance.getConfigStore().getNetTraceHeaders();
			if(header != null) {
				// The header Bundle is locked while its keys are iterated, and a key whose value
				// fails to convert is logged and skipped.
				synchronized(header) {
					for(final String key : header.keySet()) {
						try {
							extraJson.put(key, header.get(key));
						} catch (JSONException e) {
							Log.e("SdkSync", "json error trace header, key=" + key);
						}
					}
				}
			}

			// send coreUpdate suffix
			final String coreUpdateSuffix = PluginManager.instance.getCoreDir();
			if(coreUpdateSuffix != null) {
				try {
					extraJson.put("coreUpdateSuffix", coreUpdateSuffix);
				} catch (JSONException e) {
					Log.e("SdkSync", "json error coreUpdateSuffix");
				}
			}

			// Cookies are not read when the process runs as the system uid or when the config
			// store disables cookies.
			final boolean isChROMEUA = android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
			if(isChROMEUA == false && PluginManager.instance.getConfigStore().isCookieDisabled() == false) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(cookiePage);
				try {
                    extraJson.put("cookie", cookies);
                } catch (JSONException e) {
                    Log.e("SdkSync", "json error cookie");
                }
			}
		}

		// Builds one object per host, shaped as {host: {type: t, ips: [ip1, ip2]}}; a JSON error
		// drops the whole hostDns section but keeps the rest of extraJson.
		synchronized(hostDns) {
			if(hostDns.isEmpty() == false) {
				try {
					JSONObject obj = new JSONObject();
					for(final String host : hostDns.keySet()) {
						final HostDnsEntry ent = hostDns.get(host);
						JSONObject hostEntry = new JSONObject();
						hostEntry.put("type", ent.type);
						JSONArray ips = new JSONArray();
						for(final String ip : ent.ips) {
							ips.put(ip);
						}

						hostEntry.put("ips", ips);

						obj.put(host, hostEntry);
					}

					extraJson.put("hostDns", obj);
				} catch (JSONException e) {
					Log.e("SdkSync", "json error hostDns");
				}
			}
		}

		// cpuAbi is omitted when the runtime ABI cannot be determined.
		String abi = SystemInfo.getCurrentRuntimeABI();
		if(abi != null) {
			try {
				extraJson.put("cpuAbi", abi);
			} catch (JSONException e) {
				Log.e("SdkSync", "json error cpuAbi");
			}
		}

		// Parameters go in the order version, package name, cookie page (possibly null), extra
		// JSON text; the reply is handled by onRemoteCoreAck.
		service.asyncCall("RequestRemoteJsvCoreV4", ParamsBuilder.build(version, packageName, cookiePage, extraJson.toString()), result -> onRemoteCoreAck(listener, version, connector, result));
	}


	private void onRemoteCoreAck(SyncCallback listener, String version, ServiceConnector connector, final LoaderClient.AckInfo result) {
		// Status -3 returns before the connector is marked synced or onCoreReady runs, so nothing
		// follows for this request.
		if(result.status == -3) {
			// lost connection, ignore
			Log.d("SdkSync", "Warning: lost connection");
			return;
		}

		if(result.status != 0) {
			Log.d("SdkSync", "RequestRemoteJsvCore failed");
			reportError(listener, "SyncRemoteFail");
		} else {
			// Reply data uses stringified indices as keys. Key 0 is the version the service
			// resolved, and any value other than the requested version is reported as NoInRemote.
			String remote = result.data.getString(0 + "");
			if(!remote.equals(version)) {
				reportError(listener, "NoInRemote");
			} else if(!syncRemoteCore(context, remote, result.data)) {
				reportError(listener, "SyncCoreFailed");
			} else {
				loadCoreInfo(remote, listener);
			}
		}

		// Runs on every reply except -3, success or failure, so onCoreReady gets the requested
		// version even after an error was reported.
		connector.jsViewCoreSynced = true;
		onCoreReady(connector, version);
	}

	private boolean syncRemoteCore(Context context, final String version, Bundle remoteInfo) {
		// Key 1 asks for a file copy; that case returns false at once, so only the link path
		// completes here.
		final boolean needCopy = remoteInfo.getBoolean(1 + "");
		final LocalCoreDirs coreDirs = new LocalCoreDirs(context, version);
		if(needCopy) {
			return false;
		}

		// Keys 2, 4 and 6 hold the source directories that this version's local core directories
		// are linked to.
		coreDirs.linkDirs(remoteInfo.getString(2 + ""),
				remoteInfo.getString(4 + ""),
				remoteInfo.getString(6 + ""));

		// The engine version arrives as an int under key 8 and is turned into a directory name
		// through CommonUtils.concatInt.
		int jscVersionCode = remoteInfo.getInt(8 + "");
		String jscVersionName = CommonUtils.concatInt("", jscVersionCode);
		LocalJscEngineDirs jscDirs = new LocalJscEngineDirs(context, jscVersionName);
		// An engine revision already present locally is reused, so only a missing one is linked to
		// the directory under key 9 and given a done file.
		if(!LocalJscEngineDirs.hasRevision(context, jscVersionName)) {
			if(!needCopy) {
				jscDirs.linkDirs(remoteInfo.getString(9 + ""));
			} else {
				// Create dir and do copy
				jscDirs.createDirs(false);

				try {
					String toDir = jscDirs.getDir() + "/";
					String urlPrefix = remoteInfo.getString(9 + "");
					ArrayList<Bundle> files = remoteInfo.getParcelableArrayList(10 + "");
					copyRemoteFiles(toDir, urlPrefix, files, new SentryCallbackAdapter(jscVersionCode));
				} catch (FileNotFoundException e) {
					Log.e("SdkSync", "Error:", e);
					return false;
				}
			}

			jscDirs.createDoneFile(needCopy);
		}

		// The core's done file is written last, after the core links and the engine link exist.
		coreDirs.linkV8CacheDir(jscDirs);
		coreDirs.createDoneFile(needCopy);
		return true;
	}

	private static boolean isNativeLibName(int jscLib, String name) {
		// Example: jscLib 3 accepts libfoo.3.so and rejects libfoo.so and foo.3.so.
		return name.startsWith("lib") && name.endsWith("." + jscLib + ".so");
	}

	private void copyRemoteFiles(String tarDir, String urlPrefix, ArrayList<Bundle> files, CallbackMarker verifier)
			throws FileNotFoundException {
		InputStream is = null;

		// Each file is read through the content resolver from urlPrefix/name and written to tarDir
		// plus the name; a missing source throws FileNotFoundException and stops the remaining
		// files.
		for(Bundle item : files) {
			final String itemName = item.getString("name");
			// With a verifier, only native libraries of its kind are copied; the verifier must be
			// a SentryCallbackAdapter, or the cast throws.
			if(verifier != null && isNativeLibName(((SentryCallbackAdapter) verifier).kind, itemName) == false) {
				continue;
			}

			String itemUrl = urlPrefix + "/" + itemName;
			File dirFile = new File(CommonUtils.concat(tarDir, itemName));

			try {
				is = context.getContentResolver().openInputStream(Uri.parse(itemUrl));
				FileUtils.writeToFile(is, dirFile, true);
			} finally {
				// Each stream is closed before the next file opens, and close failures are logged,
				// not thrown.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e("SdkSync", "Error:", e);
					}
				}
			}
		}
	}

	private void onCoreReady(ServiceConnector connector, String version) {
        // An empty version counts as null, so the service is only held and waited on until idle; a
        // real version posts a follow-up task through PluginManager.runOnMainThread.
        if (version == null || version.isEmpty()) {
            holdAndWaitIdle(connector);
        } else {
            PluginManager.instance.runOnMainThread(new DeferredCall2(this, version, connector, 4));
        }
    }

    // 保持服务进程运行
    private void holdAndWaitIdle(ServiceConnector connector) {
        final LoaderClient service = connector.client;

        // HoldService with 2000 has no reply handler; the WaitServiceIdle reply goes to
        // AckCallbackAdapter mode 1, whereas updateUseTimes uses mode 0.
        service.asyncCall("HoldService", ParamsBuilder.build(2000), null);
        service.asyncCall("WaitServiceIdle", null, new AckCallbackAdapter(1, connector, this));
    }

	private void startDownloadThread(final String version, final ServiceConnector connector) {
		// usedRevisions only grows in this class, so every version started by this syncer stays
		// alive for cleanup.
		usedRevisions.add(version);

		// Example: two versions started in turn get sequence numbers 1 and 2; steps still carrying
		// 1 then see requestSeq 2 and stop.
		int currentRequestSeq = ++requestSeq;
		new Thread(new DeferredCall(currentRequestSeq, this, connector, 1)).start();
	}

	// 等待时间同步后再检查
	private void waitTimeAndCheck(int currentRequestSeq, ServiceConnector connector) {
		// Blocks the calling thread for up to 30 seconds while waiting for world time, then
		// schedules the next step 5 seconds later on the main handler.
		TimeOfWorld.waitForTimeReady(30000L);
		mainHandler.postDelayed(new DeferredCall(currentRequestSeq, this, connector, 0), 5000L);
	}

	// 提交SDK使用记录
	private void checkTimeAndSync(int currentRequestSeq, ServiceConnector connector) {
		long currentTime = TimeOfWorld.getTimeMs();
		// A time of 0 means world time is not known yet; access times are then not recorded, and
		// the service is only held until idle.
		if(currentTime == 0) {
			// 正在同步，稍候
			holdAndWaitIdle(connector);
			return;
		}

		// Stale runs stop here without touching access times.
		if(currentRequestSeq != requestSeq) {
			return;
		}

		updateUseTimes(connector, usedRevisions);
		// The task posted 20 seconds later carries the same sequence number that syncIfCurrent
		// checks.
		mainHandler.postDelayed(new IntDispatchTask(this, currentRequestSeq, 2), 20000L);
	}

	private void syncIfCurrent(int currentRequestSeq) {
		// Checked again because another run may have started during the 20-second wait.
		if(currentRequestSeq != requestSeq) {
			// ignore!
			return;
		}

		cleanExpiredCores(usedRevisions);
	}

	private void updateUseTimes(ServiceConnector connector, HashSet<String> alives) {
		// Alive revisions get a fresh local access time first, so the values sent below already
		// include this use.
		for(String alive : alives) {
			new LocalCoreDirs(context, alive).updateAccessTime();
		}

		LoaderClient service = connector.client;
		JSONArray arr = new JSONArray();
		JSONArray arr2 = new JSONArray();
		// Two parallel arrays: index i of arr is a revision and index i of arr2 is its access
		// time, e.g. [a, b] with [t1, t2]; both stay empty when no revision exists.
		ArrayList<String> all = LocalCoreDirs.listRevisions(context);
		if(all != null) {
			for(String revision : all) {
				arr.put(revision);
				arr2.put(LocalCoreDirs.getAccessTime(context, revision));
			}
		}

		// The upload's reply is only logged; the idle wait after it sends its reply to
		// AckCallbackAdapter mode 0.
		service.asyncCall("UpdateCoreUseTimeStamp", ParamsBuilder.build(arr.toString(), arr2.toString()), result -> logAccessTimeSynced(result));
        service.asyncCall("WaitServiceIdle",null, new AckCallbackAdapter(0, connector, this));
	}

	private static void logAccessTimeSynced(LoaderClient.AckInfo result) {
		Log.d("SdkSync", "sync core access time done");
	}

	private void unbindCoreService(ServiceConnector connector, final LoaderClient.AckInfo result) {
		Log.d("SdkSync", "unbind the jsview core service");
		// Android throws IllegalArgumentException when unbinding a connection that is not bound,
		// so each connector should reach an unbind step at most once.
		context.unbindService(connector);
	}

	private void unbindCoreServiceWhenIdle(ServiceConnector connector, final LoaderClient.AckInfo result) {
		Log.d("SdkSync", "unbind the jsview core service");
		context.unbindService(connector);
	}

	// 清除过期内核
	private void cleanExpiredCores(HashSet<String> alives) {
		ArrayList<String> all = LocalCoreDirs.listRevisions(context);
		if(all != null) {
			// If world time is still unknown (0), now minus any positive access time is negative,
			// so nothing is removed on this pass.
			final long now = TimeOfWorld.getTimeMs();
			// Both thresholds add one day to an APK update time, the package's lastUpdateTime and
			// the stamp kept by LocalCoreDirs.
			final long lastInstallPlusOne = SystemInfo.getApkVersionInfo(context).lastUpdateTime + 86400000L;
			final long apkUpdateStampTimePlusOne = LocalCoreDirs.getApkUpdateTimeStampTime(context) + 86400000L;

			for(String revision : all) {
				boolean isAlive = false;
				// Revisions used by this syncer are never removed; their access time is refreshed
				// instead.
				for(final String alive : alives) {
					if(alive.equals(revision)) {
						isAlive = true;
						break;
					}
				}

				if(isAlive) {
					new LocalCoreDirs(context, revision).updateAccessTime();
				} else {
					long accessTime = LocalCoreDirs.getAccessTime(context, revision);
					// A revision last accessed no later than one day after either APK update time
					// is kept, whatever its age.
					if(accessTime <= lastInstallPlusOne) {
						continue;
					}
					if(accessTime <= apkUpdateStampTimePlusOne) {
						continue;
					}

					// Example: access on day 10 and now on day 18 gives a gap of 8 days, which is
					// over 7, so the revision's cache is cleaned; on day 17 the gap is exactly 7
					// and the revision stays.
					long dateGap = now - accessTime;
					Log.d("SdkSync", "Check date of version=" + revision + " with gap=" + dateGap);
					if(dateGap > REVISION_EXPIRE_MS) {
						CommonUtils.logDebug("Clear expired revision:", revision, "SdkSync");
						LocalCoreDirs.cleanExpireCache(context, revision);
					}
				}
			}
		}
	}

	// 构建服务连接意图
	private Intent buildConnectIntent(Context context, String servicePackage) {
		Log.d("SdkSync", "buildConnectServiceIntent with context="+context);
		// The loader service is matched by this action within the chosen package.
		final String action = "qcode.service.enable_jsview";
		Intent serviceIntent = new Intent(action);

		// Android rejects implicit intents for bindService from API 21, so a package is always
		// set, and null falls back to the app's own package.
		if(servicePackage != null) {
			serviceIntent.setPackage(servicePackage);
		} else {
			serviceIntent.setPackage( context.getPackageName());
            Log.d("SdkSync", "buildConnectServiceIntent use fixed pacakge intent");
		}
		
		return serviceIntent;
	}

	// 绑定到服务
	private boolean bindCoreService(Intent serviceIntent, SyncCallback finishCallback, InfoListener listener) {
		// The connector carries this syncer, the intent, the caller's callback and the info
		// listener, and it is the object later passed to unbindService.
		ServiceConnector connector = new ServiceConnector(this, serviceIntent, finishCallback, listener);

		final boolean ret = context.bindService(serviceIntent, connector, Context.BIND_AUTO_CREATE);

		return ret;
	}

	// 反馈错误信息
	private void reportError(SyncCallback listener, String errMsg)
	{
		Log.e("SdkSync", "JsViewError:No valid SDK!(errMsg " + errMsg + ")");
		// startService passes a null listener, so its errors are only logged.
		if (listener != null) {
			listener.onError(errMsg);
		}
	}

    private void loadCoreInfoDeferred(String version, SyncCallback listener) {
        // Static-bridge entry for deferred tasks; it behaves exactly like loadCoreInfo, including
        // the main-thread hop.
        loadCoreInfo(version, listener);
    }

    // 从异步获取的版本信息加载SDK
    private void loadCoreInfo(String version, SyncCallback listener) {
        // onCoreInfo is always delivered on the main thread: from any other thread this reposts
        // itself to mainHandler and returns.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new DeferredTask(this, version, listener, 0));
            return;
        }

        try {
            LocalCoreDirs coreDirs = new LocalCoreDirs(context, version);

            CoreInfo coreInfo = new CoreInfo();
            coreInfo.version = version;
            coreInfo.dexDir = coreDirs.getDexDir();
            coreInfo.odexDir = coreDirs.getOdexDir();
            coreInfo.forgeLibsDir = coreDirs.getForgeLibsDir();
            coreInfo.v8LibsDir = coreDirs.getV8LibsDir();
            coreInfo.jsDir = coreDirs.getJsDir();

            Log.d("SdkSync", "dex=" + coreInfo.dexDir +
                    "\nforge=" + coreInfo.forgeLibsDir +
                    "\nv8=" + coreInfo.v8LibsDir +
                    "\njs=" + coreInfo.jsDir);

            // An exception from path lookup or from the listener is only logged, and the listener
            // is not told of the failure.
            listener.onCoreInfo(coreInfo);
        } catch (Exception e) {
            Log.e("SdkSync", "JsViewCoreInfo prepare error:", e);
        }
    }

    private boolean loadDebugCoreFromTmp(SyncCallback listener) {
        // A non-empty archive at this fixed path overrides every version choice for the request.
        File sdkDebugMake = new File("/data/local/tmp/jsview.core-embedded.full.aar");
        if(sdkDebugMake.exists() && sdkDebugMake.length() != 0) {
            Toast.makeText(context, "Warning: Using debug Core sdk from /data/local/tmp", Toast.LENGTH_LONG).show();
            // The archive is handled on a new thread, and returning true makes processNextRequest
            // treat the core as ready (coreSync 1).
            new Thread(new DeferredCall2(this, sdkDebugMake, listener, 3)).start();
            return true;
        }

        return false;
    }

    private static String getEmbeddedVersion(EmbeddedSdkProxy embeddedSdkProxy) {
        // Null when the proxy has no version method.
        if(embeddedSdkProxy.hasGetVersionMethod()) {
            return embeddedSdkProxy.getVersion(true);
        }

        return null;
    }

    // 加载内置SDK
    private void loadEmbeddedCore(String version,final SyncCallback listener) {
        // Unpacks the embedded SDK into the core and engine root directories; success is judged
        // only by whether the revision exists afterwards.
        embeddedCore.extractSdk(LocalCoreDirs.getRootDirName(), LocalJscEngineDirs.getRootDirName());
        if(LocalCoreDirs.hasRevision(context, version)) {
            loadCoreInfo(version, listener);
        } else {
            // On failure only a log line is written, and the listener gets no onError.
            Log.e("SdkSync", "Error: load from embedded SDK failed!!");
        }
    }

    private void extractDebugCore(File sdkDebugMake, SyncCallback listener) {
        final String coreDir = context.getFilesDir() + "/jsview-debug-core";

        File DONE = new File(coreDir, "DONE");
        // File.lastModified returns 0 for a missing file, so the first run always unzips; after
        // that the archive is unpacked again only when it is newer than DONE.
        if(DONE.lastModified() > sdkDebugMake.lastModified()) {
            Log.d("SdkSync", "DebugJsViewCore: core is up to date, no need extract");
        } else {
            Log.d("SdkSync", "DebugJsViewCore: unzipping...");

            FileUtils.mkdir(coreDir);
            ZipUtils.unzip(sdkDebugMake.getAbsolutePath(), coreDir, null);
            // DONE is written after the unzip, so an interrupted unzip is redone on the next run.
            FileUtils.writeToFile(DONE.getAbsolutePath(), "" + System.currentTimeMillis());
            // The odex directory matches the odexDir that debugLoadCore builds from this base.
            FileUtils.mkdir(coreDir + "/odex");
        }

        // This posts the app.plugin TaskDispatcher, not the one in this package, to the main
        // handler with the unpacked directory and the listener.
        mainHandler.post(new TaskDispatcher(coreDir, listener, 10));
    }

	private static String getServicePackage(Context context) {
		final String servicePackage = context.getPackageName();
		CommonUtils.logDebug("Loader serivce package name:", servicePackage, "SdkSync");
		return servicePackage;
	}
}
