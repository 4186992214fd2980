/*
 * Manages one engine core version: it records where the core's files live, loads its dex into a
 * class loader, preloads it through reflection and creates view instances from it. state moves
 * from 0 to 1 when core info is set, to 2 once a class loader exists, and to 3 when the core is
 * ready. Requests are serialised: requestCore moves work to the main thread, only one load runs at
 * a time, and later requests wait in taskQueue until the SlotCallback finishes and schedules the
 * next one. Work that needs core info waits in pendingTasks until fulfillCoreInfo sets it.
 */
package com.solvetra.jsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import app.plugin.TaskDispatcher;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

public class CoreSlot {

    /**
     * Wraps the caller's ready callback so that at most one of onVersionReady or onVersionFailed
     * is delivered per request. The lock serialises completion with progress reports, and after
     * the first completion the finished flag suppresses everything else. Either outcome then asks
     * the slot to schedule its next queued request.
     */
    public class SlotCallback {
        boolean finished = false;
        Object lock = new Object();
        JsView.JsViewReadyCallback callback;
        CoreSlot slot;

        public SlotCallback(CoreSlot slot, JsView.JsViewReadyCallback callback) {
            this.callback = callback;
            this.slot = slot;
        }

        public void completeVersion(String version) {
            synchronized(lock) {
                if (!finished) {
                    finished = true;
                    if (callback != null) {
                        // Passes state and errorCode as they stand when the request completes. The
                        // caller can therefore tell a ready core (state 3) from one that stopped
                        // early with errorCode 1.
                        callback.onVersionReady(version, getState(slot), getErrorCode(slot));
                    }
                    scheduleNext(CoreSlot.this);
                }
            }
        }

        public void reportProgress(String version, int max, int progress, int speed, int eta, String sysjs) {
            synchronized(lock) {
                // Progress arriving after completion is dropped, so the caller sees no download
                // events after the final callback.
                if (callback != null && !finished) {
                    callback.onDownloadProgress(version, max, progress, speed, eta, sysjs);
                }
            }
        }

        public void failVersion(String version, String err) {
            synchronized(lock) {
                if (!finished) {
                    finished = true;
                    if (callback != null) {
                        callback.onVersionFailed(version, err);
                    }
                    scheduleNext(CoreSlot.this);
                }
            }
        }
    }

    /**
     * These static wrappers reach private fields and methods of a CoreSlot passed as an argument.
     */
    public static int getState(CoreSlot slot) {
        return slot.state;
    }

    private Handler mainHandler = null;

    public static int getErrorCode(CoreSlot slot) {
        return slot.errorCode;
    }

    public static void scheduleNext(CoreSlot slot) {
        slot.enqueueNext();
    }

    public static void dispatchNext(CoreSlot slot) {
        slot.doSchedule();
    }

    public static void runWhenReady(CoreSlot slot, Runnable runnable) {
        slot.queueWhenReady(runnable);
    }

    public static void deliverVersion(CoreSlot slot, SlotCallback callback) {
        slot.sendVersion(callback);
    }

    private static String mLogTag = "CoreSlot";
    private String version = null;
    private boolean localCore = false;
    private SdkLoader.CoreInfo coreInfo = null;
    /**
     * Runnables waiting for coreInfo. runWhenCoreReady adds to this list only on the main thread,
     * and fulfillCoreInfo runs the tasks in order and then clears the list.
     */
    private List<Runnable> pendingTasks = new ArrayList();
    /**
     * Set by loadDex together with coreConstructor. It decides whether instantiateView calls the
     * four-argument or the two-argument constructor.
     */
    private boolean constructorTakesCallback;
    private Constructor<?> coreConstructor;
    private static final int REDOWNLOAD_READY = 1;
    private static final int LOADED = 2;
    /**
     * 0 when new, 1 (REDOWNLOAD_READY) once core info is set, 2 (LOADED) after a class loader is
     * built, and 3 when preload has finished; isReady checks for 3.
     */
    private int state = 0;
    private boolean loaded = false;
    private int errorCode = 0;
    /**
     * True while one request's load is in progress. It is read and written only in code that runs
     * on the main thread (doRequestCore and doSchedule).
     */
    private boolean taskRunning = false;
    /**
     * Requests that arrived while taskRunning was set, replayed oldest first by doSchedule.
     */
    private LinkedList<JsViewParams> taskQueue = new LinkedList<>();
    private SlotManager slotManager = null;
    private FontProxy staticSetting = null;

    public CoreSlot(String version, SlotManager manager, Handler mainHandler){
        CommonUtils.logDebug("new CoreSlot version=", version, getLogTag());
        this.version = version;
        this.mainHandler = mainHandler;
        slotManager = manager;
    }

    private void queueWhenReady(Runnable runnable) {
        runWhenCoreReady(runnable);
    }

    private void enqueueNext() {
        PluginManager.instance.runOnMainThread(new com.solvetra.jsview.TaskDispatcher(1, this));
    }

    public static String getLogTag() {
        return mLogTag;
    }

    /**
     * Called when the running request finishes. It clears the running flag and replays the oldest
     * queued request through its owner's requestCore, which posts back to the main thread and goes
     * through doRequestCore again. With an empty queue the slot stays idle until the next
     * requestCore.
     */
    private void doSchedule() {
        if (!taskRunning) {
            Log.e(getLogTag(), "ASSERT: no task running?");
        }
        taskRunning = false;
        if (!taskQueue.isEmpty()) {
            JsViewParams jvp = taskQueue.poll();
            CommonUtils.appendAndLog(new StringBuilder("doSchedule with core="), jvp.label, getLogTag());
            jvp.owner.requestCore(jvp.label, jvp.target, jvp.mode, jvp.extras, jvp.readyCallback);
        }
    }

    public SdkLoader.CoreInfo getCoreInfo() {
        return coreInfo;
    }

    public int getVersionCode() {
        // Returns 0 until the slot is ready. For example, version "123_abc" gives 123 once state
        // is 3.
        if (version != null && isReady()) {
            return parseVersionCode(this.version);
        }
        return 0;
    }

    public String getVersion() {
        return version;
    }

    public boolean isReady() {
        return state == 3;
    }

    /**
     * Copies the synced paths only the first time; a second call is logged and ignored. The
     * pending tasks run in the order they were queued, and the list is cleared afterwards.
     */
    public void fulfillCoreInfo(CoreSyncer.CoreInfo info) {
        if (coreInfo == null) {
            Log.d(getLogTag(), "CoreSlot fulfillCoreInfo version=" + this.version);
            coreInfo = new SdkLoader.CoreInfo();
            coreInfo.name = info.version;
            coreInfo.v8LibsDir = info.v8LibsDir;
            coreInfo.forgeLibsDir = info.forgeLibsDir;
            coreInfo.dexDir = info.dexDir;
            coreInfo.odexDir = info.odexDir;
            coreInfo.jsDir = info.jsDir;

            // state is raised before the queued tasks run, so they already see the slot as having
            // core info.
            state = REDOWNLOAD_READY;
            for (int i = 0; i < pendingTasks.size(); i++) {
                Runnable task = pendingTasks.get(i);
                task.run();
            }
            pendingTasks.clear();
        }
        else {
            Log.d(getLogTag(), "fulfillCoreInfo already processed");
        }
    }

    public String getReadyVersion() {
        if (!isReady()) {
            return null;
        }
        return version;
    }

    /**
     * Sets core paths directly instead of through a sync. Note the mapping: coreDir goes to
     * dexDir, dexDir to odexDir, coreLibDir to forgeLibsDir and coreNativeLibDir to v8LibsDir.
     * Unlike fulfillCoreInfo, it does not run pendingTasks.
     */
    public void specifyCore(String oldVersion
            , String coreDir
            , String dexDir
            , String coreLibDir
            , String coreNativeLibDir
            , String smartJSDir) {
        // Locks on the CoreInfo class so that the core info is only set once
        synchronized(SdkLoader.CoreInfo.class) {
            if (coreInfo == null) {
                coreInfo = new SdkLoader.CoreInfo();
                coreInfo.name = oldVersion;
                coreInfo.dexDir = coreDir;
                coreInfo.odexDir = dexDir;
                coreInfo.forgeLibsDir = coreLibDir;
                coreInfo.v8LibsDir = coreNativeLibDir;
                coreInfo.jsDir = smartJSDir;

                // A null coreDir marks a core bundled in the app. loadDex then uses the app's
                // class loader and skips the ant check.
                if (coreDir == null) {
                    localCore = true;
                }
                state = REDOWNLOAD_READY;
                Log.d(getLogTag(), "specify v=" + oldVersion + " forge_lib=" + coreLibDir
                        + " v8_lib=" + coreNativeLibDir + " sysjs=" + smartJSDir);
            }
            else {
                Log.e(getLogTag(), "ERROR: specify failed, core info is already set.");
            }
        }
    }

    public void requestCore(final String version
            , final String target
            , final int mode
            , final Bundle bundle
            , final JsView.JsViewReadyCallback callback) {
        // All request handling is moved to the main thread, which keeps taskRunning and taskQueue
        // single-threaded. doRequestCore takes the callback as its second argument, unlike this
        // method.
        final CoreSlot self = this;
        PluginManager.instance.runOnMainThread(
            () -> self.doRequestCore(version, callback, target, mode, bundle));
    }

    // run in main thread
    private void doRequestCore(String version, JsView.JsViewReadyCallback callback
        , String target, int mode, Bundle options) {

        // When loaded is set, the callback gets the slot's own version, state and errorCode at
        // once, and no load starts.
        if (loaded) {
            Log.d(getLogTag(), "core version " + version + " is already loaded");
            if (callback != null) {
                callback.onVersionReady(this.version, state, errorCode);
            }
            return;
        }

        // A request arriving during a load is stored with this slot as owner and retried by
        // doSchedule after the current one completes.
        if (taskRunning) {
            this.taskQueue.addLast(new JsViewParams(
                    mode, options, callback,
                    this, // owner
                    version,
                    target));
            CommonUtils.logDebug("pending new request of ", version, getLogTag());
            return;
        }

        taskRunning = true;

        SlotCallback cb = newCallback(callback);

        PluginManager.instance.getLoader().load(this, version, target, slotManager, mode, options, cb);

        // Queued after the load is started, so it runs immediately if coreInfo already exists, or
        // otherwise when fulfillCoreInfo drains pendingTasks.
        runWhenCoreReady(new TaskDispatcher(this, cb, 4));
    }

    private void sendVersion(SlotCallback callback) {
        callback.completeVersion(version);
    }

    // Posts to the handler when called off the main thread, otherwise runs or queues until core info is set
    public void runWhenCoreReady(Runnable runnable) {
        // Off the main thread, the runnable is reposted to mainHandler, so pendingTasks is only
        // touched on the main thread. The handler comes from SlotManager when the slot is built
        // and must be non-null for such calls.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new TaskDispatcher(this, runnable, 5));
            return;
        }
        if (coreInfo != null) {
            runnable.run();
        }
        else {
            pendingTasks.add(runnable);
        }
    }

    public void loadDex(Context context
        , ClassLoader baseClsLd
        , String version, SlotManager slotManager, int mode, Bundle options, SlotCallback callback) {

        // Once state has reached LOADED, a repeated load only logs and returns, without calling
        // the callback.
        if (state >= LOADED) {
            CommonUtils.appendAndLog(new StringBuilder("loadDex(): dex already loaded core="), this.version, getLogTag());
            return;
        }

        state = REDOWNLOAD_READY;
        ClassLoader loader = null;
        // The ant version is shared by all slots through SlotManager. Null means no core has
        // loaded one yet, and "x.x" means an older core without ant support was loaded.
        String antVer = this.slotManager.getAntVersion();

        try {
            if (!localCore) {
                // Once an ant version is known, a downloaded core must ship libant.<antVer>.so in
                // its forge lib dir. Otherwise errorCode becomes 1 and loading stops without
                // failVersion, with a log asking for a new process.
                if (antVer != null && !hasAntLibrary(coreInfo.forgeLibsDir, antVer)) {
                    Log.d(getLogTag(), "need new process(ant mismatch) for core=" + this.version);
                    errorCode = 1;
                    return;
                }
                // Make the dex file read-only before loading it
                File tempJSViewDex = new File(coreInfo.dexDir + "/jsviewcore.dex");
                // Recent Android versions refuse to load a writable dex file through
                // DexClassLoader.
                tempJSViewDex.setWritable(false);
                loader = new DexClassLoader(coreInfo.dexDir + "/jsviewcore.dex"
                        , coreInfo.odexDir
                        , coreInfo.forgeLibsDir
                        , baseClsLd);
            }
            else {
                // A local core is loaded from the app's own class loader, so its classes must be
                // part of the app.
                loader = context.getClassLoader();
            }
        }
        catch (Exception e) {
            if (callback != null) {
                callback.failVersion(coreInfo.name
                        , ErrorBuilder.build("loadDex-buildLoader", e));
            }
            return;
        }

        // LOADED is set before any core class is resolved, so a later loadDex returns at the guard
        // even if the steps below fail.
        state = LOADED;
        try {
            // Hands the host's JsPromise class to the core's promise manager through a static
            // reflective call.
            Class<?> promiseManagerClass = loader.loadClass("com.solvetra.enhance.JavaInterfaces.JsPromiseManager");
            Method setPromiseClass = promiseManagerClass.getDeclaredMethod("setPromiseClass", Class.class);
            setPromiseClass.invoke(null, JsPromise.class);

            Class<?> jsViewClass = loader.loadClass("com.solvetra.jsview.core.JsViewCore");
            try {
                // Prefer the constructor that also takes the runtime exception callback
                coreConstructor = jsViewClass.getConstructor(Context.class, AttributeSet.class, Object.class, Class.class);
                constructorTakesCallback = true;
            }
            catch (NoSuchMethodException e) {
                coreConstructor = jsViewClass.getConstructor(Context.class, AttributeSet.class);
            }

            // options must be non-null. An empty Bundle skips this step, and a core without
            // setGlobalConfig only logs a warning.
            if (!options.isEmpty()) {
                try {
                    Method setGlobalConfig = jsViewClass.getMethod("setGlobalConfig", Bundle.class);
                    setGlobalConfig.invoke(null, options);
                }
                catch (Exception e) {
                    Log.d(getLogTag(), "Warning: No support setGlobalConfig");
                }
            }

            // isOkay records that the preloadWithAnt path completed. Any NoSuchMethodException in
            // this block that is not caught by the inner setSharedObjectMap catch switches to the
            // older preload path below; other exceptions go to the outer catch.
            boolean isOkay = false;
            try {
                Method runOnViewReadyMethod = slotManager.getRunOnViewReadyMethod();
                Method preloadWithAnt = jsViewClass.getMethod("preloadWithAnt"
                        , Context.class, Method.class, Object.class, String.class
                        , String.class, String.class, String.class, int.class, String.class);
                // The slot itself and the Method for SlotManager.staticRunOnViewReady are passed
                // in, so the core can queue work on this slot. A null Boolean result would throw
                // on unboxing and end in the outer catch.
                boolean useAnt = (Boolean)preloadWithAnt.invoke(null
                        , context, runOnViewReadyMethod, this, version
                        , coreInfo.v8LibsDir, coreInfo.forgeLibsDir, coreInfo.jsDir, Integer.valueOf(mode), antVer);

                // A false result sets errorCode 1 and stops with state left at LOADED; failVersion
                // is not called.
                if (!useAnt) {
                    errorCode = 1;
                    return;
                }
                // The first slot to load records the ant version its core chose, and later slots
                // are checked against it in hasAntLibrary.
                if (antVer == null) {
                    // Ask the core which ant version it loaded
                    Method getAntVersion = jsViewClass.getMethod("getAntVersion");
                    antVer = (String) getAntVersion.invoke(null, new Object[0]);
                    this.slotManager.setAntVersion(antVer);
                    Log.d(getLogTag(), "Ant loaded success with version=" + antVer);
                }
                try {
                    Method setSharedObjectMap = jsViewClass.getMethod("setSharedObjectMap", Map.class);
                    setSharedObjectMap.invoke(null, PluginManager.instance.getSharedData());
                    Log.d(getLogTag(), "setSharedObjectMap success");
                } catch (NoSuchMethodException e) {
                    Log.d(getLogTag(), "Warning: No support setSharedObjectMap");
                }
                isOkay = true;
            } catch (NoSuchMethodException e) {
                Log.d(getLogTag(), "found old version core");
            }

            // An older core without preloadWithAnt cannot join a process where an ant version is
            // already set, so errorCode 1 ends the load.
            if (!isOkay) {
                if (antVer != null) {
                    errorCode = 1;
                    return;
                }
                // Older cores get the no-target callback, which routes work to the first slot.
                // Recording "x.x" afterwards makes hasAntLibrary reject every later downloaded
                // core.
                Method runOnViewReadyMethod = slotManager.getNoTargetOnViewReadyMethod();
                Method method = jsViewClass.getMethod("preload"
                        , Context.class, Method.class, String.class
                        , String.class, String.class, String.class, int.class);
                method.invoke(null, context, runOnViewReadyMethod, version
                        , coreInfo.v8LibsDir, coreInfo.forgeLibsDir, coreInfo.jsDir, Integer.valueOf(mode));
                if (antVer == null) {
                    this.slotManager.setAntVersion("x.x");
                }
            }

            Method coreVerMethod = jsViewClass.getMethod("getCoreVersion");
            String coreVer = (String) coreVerMethod.invoke(null, new Object[0]);
            // This is a prefix match: slot "123_abc" with core "123" matches. A mismatch is only
            // logged, and loading continues.
            if (coreVer != null && !this.version.startsWith(coreVer)) {
                Log.e(getLogTag(), "load core mismatch request=" + this.version + " loaded=" + coreVer + " ++");
            }

            // The slot is ready here. coreVer is reported as the version and coreInfo.name as the
            // sysjs argument, once the network is connected.
            state = 3;
            BlsReporter.reportWhenOnline(context, coreVer, coreInfo.name);
        }
        catch (Exception e) {
            // Any reflective failure reports failVersion. state stays at LOADED, so a retry
            // returns at the guard.
            Log.e(getLogTag(), "Failed to load class com.solvetra.jsview.core.JsViewCore", e);
            if (callback != null) {
                callback.failVersion(coreInfo.name, ErrorBuilder.build("loadDex-loadClass", e));
            }
            return;
        }

        // Static settings are optional. If this fails, staticSetting stays null and setTypeface
        // and setTypefaceFor do nothing.
        try {
            Class<?> staticSettingClass = loader.loadClass("com.solvetra.jsview.core.JsViewStaticSetting");
            staticSetting = new FontProxy();
            staticSetting.setTypeOwner(staticSettingClass);
        }
        catch (Exception e) {
            Log.e(getLogTag(), "Failed to load class com.solvetra.jsview.core.JsViewStaticSetting", e);
        }

        // For JsView Plugin
        JsViewPlugin.initial(loader);

        // For JsViewDevTools
        JsViewDevToolsProxy.init(loader);
    }

    /**
     * Returns the proxy at once. The core view is built later through runWhenCoreReady and only
     * once coreInfo has been set.
     */
    public JsViewCoreProxy createView(final Context context
            , JsView container
            , final AttributeSet attributeSet
            , final Activity activity
            , final JsView.JsViewOnRuntimeException e) {
        JsViewCoreProxy localProxy = new JsViewCoreProxy(this, mainHandler);
        final CoreSlot self = this;
        runWhenCoreReady(() -> self.instantiateView(context, attributeSet, e, localProxy, activity, container));
        return localProxy;
    }

    private void instantiateView(Context context, AttributeSet attributeSet
            , JsView.JsViewOnRuntimeException e
            , JsViewCoreProxy target, Activity activity, JsView container) {
        // Construction errors are only logged: the proxy stays unattached and the container gets
        // no child.
        try {
            FrameLayout frame = (FrameLayout) (this.constructorTakesCallback
                    ? this.coreConstructor.newInstance(context, attributeSet, e, JsView.JsViewOnRuntimeException.class)
                    : this.coreConstructor.newInstance(context, attributeSet));
            target.attach(frame, activity);
            container.addView(frame,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        catch (Exception exc) {
            Log.e(getLogTag(), "Failed to new instance com.solvetra.jsview.core.JsViewCore", exc);
        }
    }

    /**
     * Parses the digits before the first underscore. "123_abc" gives 123, "abc" logs and gives 0,
     * and null or empty input gives 0.
     */
    public static int parseVersionCode(String version) {
        int versionCode = 0;
        if (version != null && !version.isEmpty()) {
            try {
                if (version.contains("_")) {
                    version = version.substring(0, version.indexOf("_"));
                }
                versionCode = Integer.parseInt(version);
            }
            catch (NumberFormatException exc) {
                Log.e(getLogTag(), "parseInt error of " + version, exc);
            }
        }

        return versionCode;
    }

    public void setTypefaceFor(String name, Typeface typeface) {
        if (this.staticSetting != null) {
            this.staticSetting.addFont(name, typeface);
        }

    }

    public void setTypeface(Typeface typeface) {
        if (this.staticSetting != null) {
            this.staticSetting.applyEmojiFont(typeface);
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Looks for libant.<antVer>.so among the plain files of dir. For antVer "2.1", "libant.2.1.so"
     * minus its 7-character prefix and 3-character suffix leaves "2.1", which matches. "x.x" or a
     * path that is not a directory returns false.
     */
    private boolean hasAntLibrary(String dir, String antVer) {
        if (antVer.equals("x.x")) {
            return false;
        }
        final String antPreffix = "libant.";
        final String antSuffix = ".so";
        int start = antPreffix.length();
        int end = antSuffix.length();

        boolean get = false;
        File libDir = new File(dir);
        if (libDir.isDirectory()) {
            for (File file : libDir.listFiles()) {
                String name = file.getName();
                if (file.isFile() && name.startsWith(antPreffix) && name.endsWith(antSuffix)) {
                    String ver = name.substring(start, name.length() - end);
                    if (ver.equals(antVer)) {
                        get = true;
                    }
                }
            }
        }
        return get;
    }

    private SlotCallback newCallback(JsView.JsViewReadyCallback callback) {
        return new SlotCallback(this, callback);
    }
}
