package com.solvetra.pluginbase;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.nio.IntBuffer;

/**
 * Interface of PluginBase, easy access to the current activity window
 */

@SuppressWarnings("unused")
public interface PluginBaseInterface {
	/**
	 * @return environment info
	 */
	String getEnvironment ();

	/**
	 * add debug flags
	 * @param name flag name
	 * @param value flag value
	 */
	void addDebugFlag(String name, String value);

	/**
	 * get mini app url
	 * @return current playing app url
	 */
	String getMiniAppUrl();

	/**
	 * if jsview is using texture rendering
	 * @return true if current runtime view is using texture rendering
	 */
	boolean isUseTexture();

	/**
	 * get current app's meta info, sdk developer should parse these info to get domain white list and so on
	 * @return miniapp config. it could be {} if not exist
	 */
	Bundle getMiniAppConfig();

	/**
	 * post js to the js context
	 * @param script the javascript that need to be evaluated
	 */
	void evaluateJsFunction(String script, String dummy);

	/**
	 * check if there's an external javascript object register under this name
	 * @param name the object name
	 * @return null if none, or the object
	 */
	Object getExternalObject(String name);

	/**
	 * register a Java object that could be accessed via js code
	 * @param name the name binded to js
	 * @param obj java object that would be registered
	 */
	void addJsvBridge(String name, Object obj);

	/**
	 * close current run time activity, note sdk developer should make sure current activity is alive before call close
	 */
	void closeView();

	/**
	 * reload current running activity
	 */
	void reload();

	/**
	 * add key mapping for js usage
	 * @param config keys mapping config like: keyCode0[,keyCode1[,keyCode...]]:keyDef,keyCode0[,keyCode...]:keyDef...
	 */
	void addKeysMapping(String config);

	/**
	 * check if custom keycode is pressed now
	 * @param keyDef key define
	 * @return true is key is pressed now
	 */
	boolean checkSignKey(String keyDef);

	/**
	 * set emoji font
	 * @param fontFace typeface used for emoji font, if null, then use default
	 */
	void applyEmojiFont(Typeface fontFace);

	/**
	 * enable console record
	 * @param maxConsoleHistory max console history items
	 */
	void enableConsoleRecord(int maxConsoleHistory);

	/**
	 * stop recording console
	 */
	void disableConsoleRecord();

	/**
	 * get recorded console
	 * @return json console objects
	 */
	String getRecordedConsole();

	/**
	 * save recorded console
	 * @param records json console objects
	 */
	void saveRecordedConsole(String records);

	/**
	 * register external object interface for call back java object, note do not implicit typecast or call javascript eval in this interface's member function
	 * @param name the interface name
	 * @param obj the plugin object call from js
	 */
	void registerPluginInstance(String name, Object obj);

	/**
	 * add a font that could be accessed via FontFace API in js
	 * @param uri font uri
	 * @param fontFace typeface object
	 */
	void addFont(String uri, Typeface fontFace);

	/**
	 * get root view
	 * @param isMiniApp if is mini app main view, else splash view
	 * @return the root view
	 */
	FrameLayout getRootView(boolean isMiniApp);

	/**
	 * get eth mac
	 * @return eth mac or empty string
	 */
	String getEthMac();

	/**
	 * get wifi mac
	 * @return wifi mac or empty string
	 */
	String getWifiMac();

	/**
	 * get uuid
	 * @return uuid
	 */
	String getUUID();

	/**
	 * add header to network trace
	 * @param key the header key
	 * @param value the header value
	 */
	void appendNetTraceHeader(String key, String value);

	/**
	 * emit a message handled by js
	 * @param channelId message handler name
	 * @param message message payload
	 */
	void emitEvent(String channelId, String message);

	/**
	 * release our current focus status
	 */
	void releaseFocus();

	/**
	 * register a callback which would get called when hole style changed
	 * @param listenerName listener name, used to unregister when not used any more
	 * @param holeStyleChangeListener callback method
	 * @param caller caller object
	 */
	void registerHoleStyleChange(String listenerName, Method holeStyleChangeListener, Object caller);

	/**
	 * unregister hole style change listener registered before
	 * @param listenerName listener name
	 */
	void unregisterHoleStyleChange(String listenerName);

	/**
	 * register network state change listener
	 * @param listenerName listener name, used for unregister
	 * @param netStateChangeListener callback method
	 * @param caller caller object instance
	 */
	void registerNetStateChange(String listenerName, Method netStateChangeListener, Object caller);

	/**
	 * unregister network state change listener
	 * @param listenerName listener name
	 */
	void unregisterNetStateChange(String listenerName);

	/**
	 * register listener for mini app release(start or stop)
	 * @param listenerName listener name, used for unregister
	 * @param miniAppReleaseListener callback method
	 * @param caller caller object instance
	 */
	void registerMiniAppReleaseListener(String listenerName, Method miniAppReleaseListener, Object caller);

	/**
	 * unregister miniapp release listener
	 * @param listenerName listener name
	 */
	void unregisterMiniAppReleaseListener(String listenerName);

	/**
	 * fetch mini app market code
	 * @return mini app market code or empty default
	 */
	String getMarketCode();

	/**
	 * fetch miniapp launch referrer
	 * @return launch referrer
	 */
	String getReferrer();

	/**
	 * make screen shot
	 * @param callback callback called after screen shot complete
	 */
	void screenShot(ScreenShotCallback callback);

	/**
	 * for sdk pre-download
	 * @param sdkId sdkId, to check if sdk already got downloaded
	 * @param callback call back to notify sdk ready
	 */
	void preDownloadSdk(String sdkId, SdkReadyCallback callback);

	/**
	 * if revision is ready
	 * @param revision the revision to check
	 * @return true if ready
	 */
	boolean isRevisionReady(String revision);

	/**
	 * if the app is running under debug mode
	 * @return true if app is running under debug mode
	 */
	boolean isDebugMode();

	/**
	 * remove all debug flags
	 */
	void clearDebugFlags();

	/**
	 * configure disk cache size
	 * @param maxSize max in-disk cache size
	 */
	void configDiskCacheMaxSize(long maxSize);

	/**
	 * Callback for screenShot, called once the shot is complete. The width and height describe the
	 * captured image held in the buffer.
	 */
	interface ScreenShotCallback {
		void onScreenShotDone(int width, int height, IntBuffer screenShotBuffer);
	}

	/**
	 * Callback for preDownloadSdk. Every method passes the sdkId of the request, so one callback
	 * can serve several requests.
	 */
	interface SdkReadyCallback {
		/**
		 * Reports that the sdk version identified by sdkId is ready, along with a result code and
		 * the version number.
		 */
		void onVersionReady(String sdkId, int result, int version);
		/**
		 * Reports a failure for sdkId, with a readable message.
		 */
		void onVersionFailed(String sdkId, String msg);
		/**
		 * Called repeatedly while the download runs. It gives current and total amounts, a
		 * percent, a speed and a message.
		 */
		void onDownloadProgress(String sdkId, int current, int total, int percent, int speed, String msg);
	}
}
