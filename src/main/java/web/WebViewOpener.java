/*
 * When run, builds one WebView and configures it from an optional JSON config string. It then
 * attaches a JSViewWebViewClient and a WebKeyListener that share this opener's id, and places the
 * view in bridge.area with the given size and margins. Finally it loads url and records the view
 * in bridge.webViewSparseArray under webViewId, where WebViewTask later finds it to focus or
 * remove it. Because run creates and adds views, it must execute on the thread that owns
 * bridge.area's view hierarchy.
 */
package web;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelravo.js_view_app.bridge.web.JSViewWebBridge;
import com.pelravo.js_view_app.bridge.web.WebViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewOpener implements Runnable {
	public final JSViewWebBridge bridge;
	public final String config;
	public final int webViewId;
	public final int width;
	public final int height;
	public final int topMargin;
	public final int leftMargin;
	public final String url;

	public WebViewOpener(final JSViewWebBridge bridge, String config, int id, int width, int height, int topMargin, int leftMargin, String url) {
		this.bridge = bridge;
		this.config = config;
		this.webViewId = id;
		this.width = width;
		this.height = height;
		this.topMargin = topMargin;
		this.leftMargin = leftMargin;
		this.url = url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void run() {
		final WebView webView = new WebView((this.bridge.area.getContext()));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Without a config both scrollbars are enabled. With a config, a missing flag also
		// defaults to true.
		if (config == null) {
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		} else {
			// Keys are applied in order, so a JSONException from one key, such as a non-integer
			// cacheMode, keeps the earlier settings and skips the later ones. If the string itself
			// does not parse, no scrollbar flag is set at all.
			try {
				JSONObject jsonObject = new JSONObject(config);
				boolean showVerticalScrollBar = jsonObject.optBoolean("showVerticalScrollBar", true);
				boolean showHorizontalScrollBar = jsonObject.optBoolean("showHorizontalScrollBar", true);
				webView.setVerticalScrollBarEnabled(showVerticalScrollBar);
				webView.setHorizontalScrollBarEnabled(showHorizontalScrollBar);
				if (jsonObject.has("cacheMode")) {
					int cacheMode = jsonObject.getInt("cacheMode");
					webView.getSettings().setCacheMode(cacheMode);
				}
				if (jsonObject.has("scrollBarSize")) {
					webView.setScrollBarSize(jsonObject.getInt("scrollBarSize"));
				}
				if (jsonObject.has("scrollBarThumb")) {
					// One drawable instance is shared by the vertical and horizontal thumbs, and
					// the same holds for the track below.
					JSONObject stateListDrawableJSONObject = jsonObject.getJSONObject("scrollBarThumb");
					StateListDrawable stateListDrawable = JSViewWebBridge.createStateListDrawable(stateListDrawableJSONObject);
					WebViewUtils.setVerticalScrollbarThumbDrawable(webView, stateListDrawable);
					WebViewUtils.setHorizontalScrollbarThumbDrawable(webView, stateListDrawable);
				}
				if (jsonObject.has("scrollBarTrack")) {
					JSONObject stateListDrawableJSONObject = jsonObject.getJSONObject("scrollBarTrack");
					StateListDrawable stateListDrawable = JSViewWebBridge.createStateListDrawable(stateListDrawableJSONObject);
					WebViewUtils.setVerticalScrollbarTrackDrawable(webView, stateListDrawable);
					WebViewUtils.setHorizontalScrollbarTrackDrawable(webView, stateListDrawable);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSViewWebViewClient client = new JSViewWebViewClient(this);
		// The key listener holds the same client instance, so back events it forwards are reported
		// through the same JSViewWebEvent path.
		webView.setOnKeyListener(new WebKeyListener(webView, client));
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.width, this.height);
		lp.topMargin = this.topMargin;
		lp.leftMargin = this.leftMargin;
		Log.d("JSViewWebBridge", "openWeb:" + webView);
		this.bridge.area.addView(webView, lp);

		webView.loadUrl(url);
		this.bridge.webViewSparseArray.put(this.webViewId, webView);
	}
}
