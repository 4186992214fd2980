/*
 * Turns WebView callbacks into "JSViewWebEvent" events sent through the opener's bridge area. Each
 * event carries the callback name under "event" and the opener's webViewId under "key". All four
 * error callbacks run the default handling first, log, and then pass a single message string to
 * emitReceivedError, so JavaScript gets one event shape for network, HTTP and SSL failures. The
 * client only reads the opener's id and bridge.
 */
package web;

import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvetra.jsview.EventPack;
import com.pelravo.js_view_app.bridge.web.JSViewWebBridge;

public final class JSViewWebViewClient extends WebViewClient {
	public final WebViewOpener opener;

	public JSViewWebViewClient(WebViewOpener opener) {
		this.opener = opener;
	}

	// Reports a load failure of this web view to the JS side
	public void emitReceivedError(String msg) {
		// msg is the only field besides event and key, so callers must turn each kind of error
		// into text first.
		EventPack eventPack = new EventPack();
		eventPack.put("event", "onReceivedError");
		eventPack.put("key", this.opener.webViewId);
		eventPack.put("msg", msg);
		this.opener.bridge.area.emitEvent("JSViewWebEvent", eventPack);
	}

	@Override
	public void onPageFinished(WebView webView, String str) {
		super.onPageFinished(webView, str);
		EventPack eventPack = new EventPack();
		eventPack.put("event", "onPageFinished");
		eventPack.put("key", this.opener.webViewId);
		this.opener.bridge.area.emitEvent("JSViewWebEvent", eventPack);
	}


	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		super.onReceivedError(webView, webResourceRequest, webResourceError);
		Log.d("JSViewWebBridge", "onReceivedError0: " + webResourceError);
		emitReceivedError(webResourceError.getDescription().toString());
	}

	@Override
	public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
		super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
		Log.d("JSViewWebBridge", "onReceivedHttpError: " + webResourceResponse.getResponseHeaders());
		Log.d("JSViewWebBridge", "onReceivedHttpError: " + webResourceRequest.getUrl());
		// The status code is sent as text, so 404 becomes "404", with no description or URL.
		emitReceivedError("" + webResourceResponse.getStatusCode());
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);
		Log.d("JSViewWebBridge", "onReceivedError: " + errorCode + description + failingUrl);
		emitReceivedError(description);
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
		// WebViewClient's default here cancels the request, so the load is refused before the
		// error is reported.
		super.onReceivedSslError(webView, sslErrorHandler, sslError);
		Log.d("JSViewWebBridge", "onReceivedSslError: " + sslError);
		emitReceivedError(sslError.toString());
	}

	@Override
	public void onUnhandledKeyEvent(WebView webView, KeyEvent event) {
		// A zero code means the key has no mapping for JavaScript. Such keys return early and also
		// skip super.
		int keyCode = JSViewWebBridge.toJSKeyCode(event.getKeyCode());
		if (keyCode == 0)
			return;

		EventPack eventPack = new EventPack();
		eventPack.put("event", "onUnhandledKeyEvent");
		eventPack.put("key", this.opener.webViewId);
		// Only ACTION_DOWN is reported as "down". Every other action, whether ACTION_UP or
		// ACTION_MULTIPLE, is sent as "up".
		eventPack.put("action", event.getAction() == KeyEvent.ACTION_DOWN ? "down" : "up");
		eventPack.put("keyCode", keyCode);
		this.opener.bridge.area.emitEvent("JSViewWebEvent", eventPack);
		super.onUnhandledKeyEvent(webView, event);
	}
}
