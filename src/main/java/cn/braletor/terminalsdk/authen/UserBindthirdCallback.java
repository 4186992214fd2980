/*
 * Reports the result of a third-party bind request to a UserBindthirdListener through
 * CibnUserBindthirdRequest's static notify methods. A transport error gives code -504 and an empty
 * body gives -200. Any non-empty body is passed on as the raw string without parsing, so reading
 * it is left to notifySuccess or the listener.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserBindthirdListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

/**
 * 第三方用户绑定回调
 */
final class UserBindthirdCallback implements HttpResponseListener {
	final UserBindthirdListener listener;
	final CibnUserBindthirdRequest request;

	public UserBindthirdCallback(CibnUserBindthirdRequest request, UserBindthirdListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		Log.d(CibnUserBindthirdRequest.TAG, "-----error----->>" + error);
		CibnUserBindthirdRequest.notifyError(listener, -504, "504:" + error);
	}

	@Override
	public void onSuccess(String response) {
		Log.d(CibnUserBindthirdRequest.TAG, "-----response----->>" + response);
		if (TextUtils.isEmpty(response)) {
			CibnUserBindthirdRequest.notifyError(listener, -200, "response is null");
			return;
		}
		CibnUserBindthirdRequest.notifySuccess(listener, response);
	}

}
