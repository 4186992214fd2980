/*
 * Runs one of three actions, chosen by kind. Kind 0 removes the web view stored under id from the
 * bridge's sparse array and from its area. Kind 1 requests focus for that view and logs the
 * outcome. Any other kind calls removeWarmed(id) on a JsViewRuntimeBridge. target must have the
 * type its kind expects, or the cast throws ClassCastException. An unknown id makes kinds 0 and 1
 * do nothing.
 */
package web;

import android.util.Log;
import android.webkit.WebView;

import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.bridge.web.JSViewWebBridge;
import io.sentry.android.core.SentryLogcatAdapter;

public final class WebViewTask implements Runnable {
	public final int kind;
	public final Object target;
	public final int id;

	public WebViewTask(Object target, int id, int kind) {
		this.kind = kind;
		this.target = target;
		this.id = id;
	}

	@Override
	public void run() {
		int kind = this.kind;
		int id = this.id;
		Object target = this.target;
		switch (kind) {
			case 0: {
				JSViewWebBridge bridge = (JSViewWebBridge) target;
				WebView webView = ((WebView) bridge.webViewSparseArray.get(id));
				if (webView != null) {
					bridge.webViewSparseArray.remove(id);
					bridge.area.removeView(webView);
				}
				break;
			}
			case 1: {
				JSViewWebBridge bridge = (JSViewWebBridge) target;
				WebView webView = ((WebView) bridge.webViewSparseArray.get(id));
				Log.d("JSViewWebBridge", "focusWeb:" + webView);
				if (webView != null) {
					boolean focusResult = webView.requestFocus();
					SentryLogcatAdapter.w("JSViewWebBridge", "requestFocus:" + focusResult);
				}
				break;
			}
			default:
				((JsViewRuntimeBridge)target).mJsViewItem.getJsViewController().removeWarmed(id);
		}
	}
}
