/*
 * A back key-down while history exists navigates back and consumes the event. Other back events go
 * to the client's onUnhandledKeyEvent, and every remaining case returns false so normal dispatch
 * continues.
 */
package web;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebKeyListener implements View.OnKeyListener {
	public final WebViewClient client;
	public final WebView webView;
	public WebKeyListener(WebView webView, JSViewWebViewClient client){
		this.webView = webView;
		this.client = client;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && this.webView.canGoBack()) {
				this.webView.goBack();
				return true;
			} else {
				client.onUnhandledKeyEvent(webView, event);
			}
		}
		return false;
	}
}
