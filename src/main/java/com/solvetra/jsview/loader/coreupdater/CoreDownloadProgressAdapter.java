/*
 * Forwards HTTP download progress to the core updater's download callback, tagging each report
 * with the download type given when the adapter is built.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.solvetra.utils.HttpClient;

import org.json.JSONObject;

/**
 * an adapter that wraps HttpCallback to CoreDownloadCallback
 */

public final class CoreDownloadProgressAdapter implements HttpClient.HttpCallback{
	
	public final CoreUpdater.CoreDownloadCallback callback;
	public final String downloadType;	// e.g. downJSC
	
	public CoreDownloadProgressAdapter (CoreUpdater.CoreDownloadCallback parent, String downloadType){
		this.callback = parent;
		this.downloadType = downloadType;
	}

	@Override
	public final void onProgress(Object extra, long total, long downloaded) {
		// Only the exact string "downJSC" maps to file type 2, and every other type maps to 3. A
		// null downloadType throws NullPointerException here. The callback receives downloaded
		// before total, the reverse of this method's order.
		int fileType = downloadType.equals ("downJSC") ? 2 : 3;
		callback.onProgress(5, fileType, downloaded, total, downloadType);
	}
	@Override
	public final void onComplete (Object extra, int errorCode, JSONObject result) {
		
	}
}
