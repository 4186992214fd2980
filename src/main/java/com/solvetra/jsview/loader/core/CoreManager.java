/*
 * Fetches a remote JSView core and describes its files for the client. fetchRemoteCore turns the
 * JSON network settings into a NetConfig and asks CoreUpdater to download. CoreUpdater fills a
 * Config with the dex, js, forge-lib and v8-lib directories. buildParams lists each directory and
 * pulls the v8 revision from a libv8 file name. It then packs paths and file lists through
 * ParamsBuilder, adding a content URI prefix when the core is shared with another package. A null
 * result at any stage becomes a -1 ack in AsyncApiManager.
 */
package com.solvetra.jsview.loader.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.solvetra.jsview.loader.coreupdater.CoreUpdater;
import com.solvetra.jsview.loader.intf.ParamsBuilder;
import com.solvetra.utils.NetConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtils;

public class CoreManager {
    public static Bundle fetchRemoteCore(Context context, String env, String hostPkg, String extraParam, String netConfigStr, CoreUpdater.CoreDownloadCallback callback) {
        // Only logs when called on the main thread and does not stop; the download itself blocks
        // the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e("JsViewCoreManager2", "Should not run in main thread");
        }

        // True when the calling host is this package. Otherwise the paths are exported through a
        // content URI (isExport = !isLocal).
        boolean isLocal = context.getPackageName().equals(hostPkg);
        CoreUpdater.Config config = new CoreUpdater.Config();
        NetConfig netConfig = new NetConfig();

        // A null netConfigStr skips parsing and leaves NetConfig at its defaults.
        try {
            if (netConfigStr != null) {
                JSONObject json = new JSONObject(netConfigStr);
                netConfig.cookie = json.optString("cookie", null);
                netConfig.cpuAbi = json.optString("cpuAbi", null);
                if (json.has("hostDns")) {
                    JSONObject dnsObj = json.getJSONObject("hostDns");
                    Iterator<String> iter = dnsObj.keys();
                    while (iter.hasNext()) {
                        String host = iter.next();
                        JSONObject node = dnsObj.getJSONObject(host);
                        // The node's "type" value is passed as the second DnsMapList argument;
                        // "ips" must be a string array.
                        int timeout = node.getInt("type");
                        JSONArray ipArray = node.getJSONArray("ips");
                        NetConfig.DnsMapList dnsList = new NetConfig.DnsMapList(host, timeout);
                        for (int i = 0; i < ipArray.length(); ++i) {
                            dnsList.addIp(ipArray.getString(i));
                        }
                        netConfig.hostDns.put(host, dnsList);
                    }
                }

                if (json.has("coreUpdateSuffix")) {
                    netConfig.coreUpdateSuffix = json.getString("coreUpdateSuffix");
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad field. Fields read before it stay set, and the fetch
            // goes on with that partial config.
            Log.e("JsViewCoreManager2", "json parse failed str=" + netConfigStr);
        }

        // Passes cpuAbi even when it is null because the key was absent or parsing failed.
        CoreUpdater.getInstance().updateCpuAbi(netConfig.cpuAbi);

        // askRemoteCore writes the download directories into config. They are read only when res
        // is not negative.
        int res = CoreUpdater.getInstance().askRemoteCore(context, extraParam, netConfig, env, config, callback);
        if (res < 0) {
            Log.e("JsViewCoreManager2", "Error: Get remote core failed ret=" + res);
            return null;
        } else {
            String baseDexPath = config.dexDir;
            String baseJsvPath = config.jsDir;
            String forgeSoPath = config.forgeLibDir;
            String otherSoPath = config.v8LibDir;
            Log.d("JsViewCoreManager2", "Use pathes from remote download");
            // Can still return null when no v8 revision is found in v8LibDir.
            return buildParams(context, env, !isLocal, baseDexPath, baseJsvPath, forgeSoPath, otherSoPath);
        }
    }

    /**
     * Returns one Bundle per entry, holding only its "name". A missing path, or one that is not a
     * directory, gives an empty list because File.list returns null.
     */
    private static ArrayList<Bundle> listFiles(String path) {
        ArrayList<Bundle> result = new ArrayList<>();
        File dir = new File(path);
        String[] files = dir.list();
        if (files == null) {
            return result;
        }

        for (String file : files) {
            Bundle f = new Bundle();
            f.putString("name", file);
            result.add(f);
        }

        return result;
    }

    /**
     * Expects exactly three dot-separated parts: "libv8.123.so" gives 123, "libv8.so" gives -1,
     * and a non-numeric middle part is caught and gives -1.
     */
    private static int parseRevision(String filename) {
        try {
            String[] parts = filename.split("\\.");
            if (parts.length == 3) {
                int r = Integer.parseInt(parts[1]);
                return r;
            }
        } catch (Exception e) {
            Log.e("JsViewCoreManager2", "Error: getRevisionFromFileName:", e);
        }
        return -1;
    }

    /**
     * Parse failures are logged and swallowed, so the EnableDebugFlags sync call still returns
     * code 0.
     */
    public static void setDebugFlags(String flags) {
        try {
            Log.d("JsViewCoreManager2", "setDebugFlags: flags=" + flags);
            JSONObject json = new JSONObject(flags);
        } catch (JSONException error) {
            Log.e("JsViewCoreManager2", "Debug flags parse failed:", error);
        }
    }

    private static Bundle buildParams(Context context, String env, boolean isExport, String dexFileDir,
                                      String jsvFileDir, String forgeSoFileDir, String v8SoFileDir) {

        // Share core files
        String name = "";
        if (isExport) {
            String authority = context.getPackageName() + ".shareJsvFile";
            name = "content://" + authority;
        }

        ArrayList<Bundle> dexFiles = listFiles(dexFileDir);
        ArrayList<Bundle> jsvFiles = listFiles(jsvFileDir);
        ArrayList<Bundle> forgeSoFiles = listFiles(forgeSoFileDir);
        ArrayList<Bundle> v8SoFiles = listFiles(v8SoFileDir);

        int v8Revision = -1;
        boolean gotV8Rev = false;
        // Takes the first libv8.*.so with a valid revision. File.list gives no set order, so if
        // several match, which one wins is not fixed.
        for (Bundle bundle: v8SoFiles) {
            String filename = bundle.getString("name");
            if (filename.startsWith("libv8.") && filename.endsWith(".so")) {
                v8Revision = parseRevision(filename);
                Log.d("JsViewCoreManager2", "buildAckVersionInfo(): found v8 ver=" + v8Revision);
                if (v8Revision != -1) {
                    gotV8Rev = true;
                    break;
                }
            }
        }

        // A v8 revision is required; without one the whole parameter set is dropped, even when the
        // other directories have files.
        if (!gotV8Rev) {
            Log.e("JsViewCoreManager2", "Error: parse v8 version failed");
            return null;
        }

        return ParamsBuilder.build(env, isExport, CommonUtils.concat(name, dexFileDir),
                dexFiles, CommonUtils.concat(name, jsvFileDir), jsvFiles,
                               CommonUtils.concat(name, forgeSoFileDir), forgeSoFiles,
                               v8Revision, CommonUtils.concat(name, v8SoFileDir), v8SoFiles);
    }

}
