/*
 * Packs one deferred call into a Runnable. The constructor stores a type code, a receiver and an
 * argument. run() switches on the code, casts both objects to the types that branch expects and
 * calls into plugin, view, authority, core, sync, localization, HTTP or mini-app code. Most
 * branches are single forwarding calls. Type 0 checks an asset-bundled plugin zip against its
 * expected MD5 and installs it, or else asks the version server for a download URL. Type 8 looks
 * up a reflective method on the core's root view, caches it and invokes it. Any throwable leaves
 * run() unchanged through rethrow.
 */
package app.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.solvetra.jsview.AuthorityManager;
import com.solvetra.jsview.CoreMethodCall;
import com.solvetra.jsview.CoreSlot;
import com.solvetra.jsview.CoreSyncer;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.JsViewCoreProxy;
import com.solvetra.jsview.ServiceConnector;
import com.solvetra.jsview.SessionCallback;
import com.solvetra.jsview.loader.core.AsyncApiManager;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.localization.SyncJSLocalizationUtil;
import com.pelravo.js_view_app.util.SystemInfoManager;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;
import com.pelravo.js_view_app.view.JSViewCoreLoadListener;

import io.sentry.instrumentation.file.SentryFileOutputStream;
import request.HttpRequest2;
import request.HttpResponse;
import model.PluginEntity;
import charrange.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/* Runs the task selected by type on receiver with argument. */
public final class TaskDispatcher implements Runnable {

    /**
     * Chooses the branch in run(). Values 0 to 17 are handled; any other value makes run() return
     * without doing anything.
     */
    public final int type;

    /**
     * Cast in run() to the type the chosen branch expects. A receiver that does not match the type
     * code therefore fails with ClassCastException when the task runs, not when it is built.
     */
    public final Object receiver;

    /**
     * Cast like receiver. Type 11 tolerates null here and skips binding; the other branches pass
     * it on as it is.
     */
    public final Object argument;

    /**
     * Takes receiver and argument before the type code, and checks nothing.
     */
    public TaskDispatcher(Object receiver, Object argument, int type) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Every branch returns on its own. Anything thrown out of a branch, checked or not, leaves
     * through rethrow without being wrapped.
     */
    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.type) {
                case 0: {
                    PluginManager pluginManager = (PluginManager) this.receiver;
                    PluginEntity pluginEntity = (PluginEntity) this.argument;
                    // Install the plugin bundled in the assets if its MD5 matches, otherwise ask the server for it.
                    boolean copiedFromAsset = false;
                    // A null or empty md5 leaves copiedFromAsset false, so in that case the plugin
                    // is always requested from the server.
                    if (TextUtils.isEmpty(pluginEntity.md5)) {
                        Log.d("PluginManager", "checkAndRequestAsset: empty md5");
                    } else {
                        // With packageName com.x, version 1.0 and versionCode 3, the asset folder
                        // is jsviewPlugin/com.x/1.0/3.
                        String assetDir = "jsviewPlugin/" + pluginEntity.packageName + "/" + pluginEntity.version + "/" + pluginEntity.versionCode;
                        Context context = pluginManager.context;
                        AssetManager assets = context.getAssets();
                        try {
                            InputStream assetStream = null;
                            String[] assetNames = assets.list(assetDir);
                            // Takes the first listed name ending in zip. The match is on the bare
                            // suffix, so a name with no dot before zip also qualifies. Without a
                            // match, assetStream stays null and the server path runs.
                            for (String assetName : assetNames) {
                                if (assetName.endsWith("zip")) {
                                    assetStream = assets.open(assetDir + "/" + assetName);
                                    break;
                                }
                            }
                            if (assetStream != null) {
                                String assetMd5;
                                try {
                                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                                    byte[] readBuffer = new byte[1024];
                                    // Feeds each chunk to the digest until read returns 0 or less,
                                    // then turns the digest into hex text for comparison.
                                    while (true) {
                                        int read = assetStream.read(readBuffer);
                                        if (read <= 0) {
                                            break;
                                        }
                                        messageDigest.update(readBuffer, 0, read);
                                    }
                                    assetMd5 = FileUtils2.toHexString(messageDigest.digest());
                                } catch (Exception ignored) {
                                    // Any failure while hashing gives null, which never equals the
                                    // expected md5, so the asset is skipped.
                                    assetMd5 = null;
                                }
                                // The comparison is exact and case-sensitive against the hex text
                                // FileUtils2 produces.
                                if (pluginEntity.md5.equals(assetMd5)) {
                                    PluginInstaller pluginInstaller = new PluginInstaller(pluginManager);
                                    // Rewinds the stream that hashing just consumed, so the copy
                                    // below starts at its first byte.
                                    assetStream.reset();
                                    // Destination is dataDir, then the app package name,
                                    // plugins_dir, the plugin package and its versionCode. For
                                    // example, com.x with versionCode 3 is written to
                                    // .../plugins_dir/com.x/3/com.x.zip.
                                    String pluginDir = PluginConstants.dataDir + context.getPackageName() + File.separator + "plugins_dir" + File.separator + pluginEntity.packageName + File.separator + pluginEntity.versionCode;
                                    String fileName = pluginEntity.packageName + ".zip";
                                    File file = new File(pluginDir, fileName);
                                    // The mkdirs result is not checked. A failure shows up when
                                    // the output stream opens, as a FileNotFoundException that the
                                    // IOException catch below logs before the server path runs.
                                    file.getParentFile().mkdirs();
                                    // Reports the start with progress 0 of 100, matching the 100
                                    // passed to installPlugin after the copy.
                                    pluginInstaller.reportDownloadStarted(pluginEntity.downloadUrl, 0L, 100L, pluginEntity.preload);
                                    FileOutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                                    try {
                                        byte[] copyBuffer = new byte[8192];
                                        while (true) {
                                            // Copies in 8192-byte chunks until the stream reports
                                            // end with -1.
                                            int read = assetStream.read(copyBuffer, 0, 8192);
                                            if (read == -1) {
                                                break;
                                            }
                                            outputStream.write(copyBuffer, 0, read);
                                        }
                                        outputStream.flush();
                                    } catch (Throwable th) {
                                        try {
                                            outputStream.close();
                                        } catch (Throwable closeError) {
                                            try {
                                                Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, closeError);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        throw th;
                                    }
                                    // Closed here only on the success path; the failure path
                                    // closes it above.
                                    outputStream.close();
                                    Log.d("PluginManager", "checkAndRequestAsset: asset copy success");
                                    // Installation starts only after the file is fully written and
                                    // closed.
                                    pluginInstaller.installPlugin(pluginEntity.downloadUrl, 100L, pluginDir, fileName, pluginEntity.preload);
                                    // Set last, so an exception anywhere earlier still leads to
                                    // the server request.
                                    copiedFromAsset = true;
                                }
                            }
                        } catch (IOException e) {
                            SentryLogcatAdapter.e("PluginManager", "checkAndRequestAsset error.", e);
                        }
                    }
                    if (copiedFromAsset) {
                        Log.d("PluginManager", "checkAndRequestAsset: true");
                    } else {
                        Log.d("PluginManager", "checkAndRequestAsset: false");
                        // Built before the try so the catch and the status updates can report
                        // whatever part of the URL was already appended.
                        StringBuffer requestUrl = new StringBuffer();
                        PluginInstaller pluginInstaller = new PluginInstaller(pluginManager);
                        // Defaults reported in status updates if the request fails before the
                        // entity's fields are read.
                        String packageName = null;
                        boolean preLoad = false;
                        InputStream inputStream = null;
                        InputStreamReader inputStreamReader = null;
                        BufferedReader bufferedReader = null;
                        try {
                            packageName = pluginEntity.packageName;
                            preLoad = pluginEntity.preload;
                            String versionName = pluginEntity.version;
                            int versionCode = pluginEntity.versionCode;
                            // Platform comes from the app's metadata and falls back to an empty
                            // string.
                            String platform = SystemInfoManager.getMetaData(pluginManager.context.getApplicationContext(), "Platform", "");
                            // Values are appended as they are. With packageName com.x, versionName
                            // 1.0, versionCode 3 and platform tv, the query reads
                            // packageName=com.x&versionName=1.0&versionCode=3&platform=tv.
                            requestUrl.append("http://launcher.cluster.example/plugin/version?");
                            requestUrl.append("packageName=");
                            requestUrl.append(packageName);
                            requestUrl.append("&versionName=");
                            requestUrl.append(versionName);
                            requestUrl.append("&versionCode=");
                            requestUrl.append(versionCode);
                            requestUrl.append("&platform=");
                            requestUrl.append(platform);
                            Log.d("PluginManager", "::requestPlugin requestUrl = " + requestUrl.toString());
                            HttpRequest2 httpRequest2 = new HttpRequest2();
                            httpRequest2.method = "GET";
                            httpRequest2.url = requestUrl.toString();
                            String cookie;
                            try {
                                // A failure reading cookies is logged, and the request goes on
                                // without a Cookie header. An empty cookie string is also left
                                // out.
                                cookie = CookieManager.getInstance().getCookie(requestUrl.toString());
                            } catch (Exception e) {
                                SentryLogcatAdapter.e("PluginManager", "getCookie error.", e);
                                cookie = null;
                            }
                            if (cookie != null && !cookie.isEmpty()) {
                                httpRequest2.headers.put("Cookie", cookie);
                            }
                            // The request goes through the shared hintFactory held on
                            // PluginManager.
                            HttpResponse response = PluginManager.hintFactory.doRequest(httpRequest2);
                            // Only status 200 reads the body. Any other status is logged and
                            // reported with status -3.
                            if (response.getResponseCode() == 200) {
                                inputStream = response.getInputStream();
                                inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                                bufferedReader = new BufferedReader(inputStreamReader, 8192);
                                StringBuffer responseBody = new StringBuffer();
                                // Lines are joined with no separator. JSON text stays valid this
                                // way, since its line breaks can only fall between tokens.
                                while (true) {
                                    String line = bufferedReader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    responseBody.append(line);
                                }
                                Log.d("PluginManager", "::requestPlugin = " + responseBody.toString());
                                JSONObject jSONObject = new JSONObject(responseBody.toString());
                                // Code 0 means data.url holds the download address; any other code
                                // is reported with status -3. A missing key throws JSONException,
                                // which the outer catch also turns into -3.
                                if (jSONObject.getInt("code") == 0) {
                                    String downloadUrl = jSONObject.getJSONObject("data").getString("url");
                                    // An empty url is reported with status -2 rather than -3.
                                    if (downloadUrl.isEmpty()) {
                                        SentryLogcatAdapter.e("PluginManager", "::requestPlugin downloadUrl is " + downloadUrl);
                                        pluginInstaller.updateStatus(requestUrl.toString(), null, packageName, preLoad, -2);
                                    } else {
                                        // The expected MD5 is taken from the download URL itself.
                                        // It is stored on the entity together with the URL before
                                        // startDownload receives that entity.
                                        String md5 = FileUtils2.extractMd5(downloadUrl);
                                        Log.d("PluginManager", "downloadUrl = " + downloadUrl + ",md5 = " + md5);
                                        pluginEntity.downloadUrl = downloadUrl;
                                        pluginEntity.md5 = md5;
                                        pluginManager.startDownload(pluginEntity);
                                    }
                                } else {
                                    pluginInstaller.updateStatus(requestUrl.toString(), null, packageName, preLoad, -3);
                                }
                            } else {
                                SentryLogcatAdapter.e("PluginManager", "::requestPlugin response code is " + response.getResponseCode());
                                pluginInstaller.updateStatus(requestUrl.toString(), null, packageName, preLoad, -3);
                            }
                        } catch (Exception e) {
                            // Network, parse and I/O errors from the whole request all end as
                            // status -3.
                            SentryLogcatAdapter.e("PluginManager", "::requestPlugin error.", e);
                            pluginInstaller.updateStatus(requestUrl.toString(), null, packageName, preLoad, -3);
                        } finally {
                            // Closes stream, reader and buffered reader in that order. If one
                            // close throws, the rest are skipped and the error is only logged.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (inputStreamReader != null) {
                                    inputStreamReader.close();
                                }
                                if (bufferedReader != null) {
                                    bufferedReader.close();
                                }
                            } catch (Exception e) {
                                SentryLogcatAdapter.e("PluginManager", "::requestPlugin close stream error.", e);
                            }
                        }
                    }
                    return;
                }
                // Types 1 to 7 and 9 to 17 only cast the two stored values and forward them to the
                // named call.
                case 1:
                    JsView.setViewEmojiFont((JsView) this.receiver, (Typeface) this.argument);
                    return;
                case 2:
                    AuthorityManager.handleRemoteFailureFor((AuthorityManager) this.receiver, (SessionCallback) this.argument);
                    return;
                case 3:
                    AuthorityManager.applyLocalAuthorityFor((AuthorityManager) this.receiver, (ArrayList) this.argument);
                    return;
                case 4:
                    CoreSlot.deliverVersion((CoreSlot) this.receiver, (CoreSlot.SlotCallback) this.argument);
                    return;
                case 5:
                    CoreSlot.runWhenReady((CoreSlot) this.receiver, (Runnable) this.argument);
                    return;
                case 6:
                    JsViewCoreProxy.doScreenShot((JsViewCoreProxy) this.receiver, (JsView.ScreenShotCallback) this.argument);
                    return;
                case 7:
                    JsViewCoreProxy.runSafely((JsViewCoreProxy) this.receiver, (Runnable) this.argument);
                    return;
                case 8: {
                    CoreMethodCall coreMethodCall = (CoreMethodCall) this.receiver;
                    Object[] args = (Object[]) this.argument;
                    // core is the proxy whose root view receives the reflective call.
                    JsViewCoreProxy jsViewCoreProxy = coreMethodCall.core;
                    // Resolve the core method once, from the given parameter types or the argument classes.
                    try {
                        // Lookup runs only while no method is cached. After a success, every later
                        // run of this call object reuses the cached Method.
                        if (coreMethodCall.method == null) {
                            if (coreMethodCall.methodName == null) {
                                // This RuntimeException is caught by the generic catch below and
                                // only logged. method stays null, so nothing is invoked.
                                throw new RuntimeException("Error: Method name has not set!");
                            }
                            Log.d("JsViewCoreProxy", "build function:" + coreMethodCall.methodName);
                            if (args != null && args.length > 0) {
                                Class[] paramTypes = coreMethodCall.paramTypes;
                                if (paramTypes == null) {
                                    // Without declared types, each argument's runtime class is
                                    // used. With arguments "a" and 5 the lookup asks for (String,
                                    // Integer), so a method taking int would not be found. A null
                                    // argument throws here and is logged by the generic catch.
                                    paramTypes = new Class[args.length];
                                    for (int index = 0; index < args.length; index++) {
                                        paramTypes[index] = args[index].getClass();
                                    }
                                }
                                // getMethod finds only public methods of the root view's runtime
                                // class or its supertypes.
                                coreMethodCall.method = JsViewCoreProxy.getRootView(jsViewCoreProxy).getClass().getMethod(coreMethodCall.methodName, paramTypes);
                            } else {
                                coreMethodCall.method = JsViewCoreProxy.getRootView(jsViewCoreProxy).getClass().getMethod(coreMethodCall.methodName, new Class[0]);
                            }
                            coreMethodCall.method.setAccessible(true);
                            // Clearing paramTypes and methodName marks the lookup done. On failure
                            // they stay set, so the next run tries the lookup again.
                            coreMethodCall.paramTypes = null;
                            coreMethodCall.methodName = null;
                        }
                    } catch (NoSuchMethodException e) {
                        // methodName is still set at this point, so the log shows the name that
                        // was not found.
                        Log.w("JsViewCoreProxy", "No found in core name=" + coreMethodCall.methodName);
                    } catch (Exception e) {
                        Log.e("JsViewCoreProxy", "load method with error:", e);
                    }
                    Method method = coreMethodCall.method;
                    if (method != null) {
                        try {
                            // The same args array is passed as the invocation arguments. An
                            // exception from the target, or an argument mismatch, is logged and
                            // not rethrown.
                            method.invoke(JsViewCoreProxy.getRootView(jsViewCoreProxy), args);
                        } catch (Exception e) {
                            Log.e("JsViewCoreProxy", "call with error:", e);
                        }
                    }
                    return;
                }
                case 9:
                    AsyncApiManager.dispatchEvent((AsyncApiManager) this.receiver, (Bundle) this.argument);
                    return;
                case 10:
                    // Here the receiver is a String, not an object that owns the call.
                    CoreSyncer.debugLoadCore((String) this.receiver, (CoreSyncer.SyncCallback) this.argument);
                    return;
                case 11: {
                    ServiceConnector serviceConnector = (ServiceConnector) this.receiver;
                    Intent intent = (Intent) this.argument;
                    // A null Intent skips binding entirely.
                    if (intent != null) {
                        try {
                            // The ServiceConnector plays two roles: it holds the loader whose
                            // context performs the bind, and it is the connection passed to
                            // bindService. A bind failure is only logged.
                            CoreSyncer.getContext(serviceConnector.loader).bindService(intent, serviceConnector, 1);
                        } catch (Exception e) {
                            Log.e("SdkSync", "Rebind task failed:", e);
                        }
                    }
                    return;
                }
                case 12:
                    SyncJSLocalizationUtil.forwardClearLocalVersion((SyncJSLocalizationUtil) this.receiver, (String) this.argument);
                    return;
                case 13:
                    JSViewHttpRequester.notifyDownloadComplete((JSViewHttpRequester.HttpProgressDownloadCallback) this.receiver, (File) this.argument);
                    return;
                case 14:
                    JSViewHttpRequester.notifyDownloadFailure((JSViewHttpRequester.HttpProgressDownloadCallback) this.receiver, (Exception) this.argument);
                    return;
                case 15:
                    JSViewHttpRequester.notifyFailure((JSViewHttpRequester.HttpResponseCallback) this.receiver, (Exception) this.argument);
                    return;
                case 16:
                    ((JSViewCoreLoadListener) this.receiver).item.loadBackUpParams((List) this.argument);
                    return;
                case 17:
                    ((JSViewCoreLoadListener) this.receiver).item.reload((MiniAppParams) this.argument);
                    return;
            }
        } catch (Throwable th) {
            // rethrow never returns normally; the throw statement only satisfies the compiler's
            // flow checks.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, and T is inferred as RuntimeException
        // at the call site. A checked exception therefore passes through without being wrapped or
        // declared.
        throw (T) thrown;
    }
}
