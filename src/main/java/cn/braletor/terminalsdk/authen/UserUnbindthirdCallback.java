/*
 * Handles the result of a third-party unbind request, reusing CibnUserBindthirdRequest's TAG and
 * its notifyUnbindError and notifyUnbindSuccess methods to report to a UserUnbindthirdListener.
 * Transport errors give code -504 and an empty body gives -200. Any other body is passed on
 * unparsed as the raw string.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserUnbindthirdListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

/**
 * 第三方用户解除绑定回调
 */
final class UserUnbindthirdCallback implements HttpResponseListener {
	final UserUnbindthirdListener listener;
	final CibnUserBindthirdRequest request;

	public UserUnbindthirdCallback(CibnUserBindthirdRequest request, UserUnbindthirdListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		Log.d(CibnUserBindthirdRequest.TAG, "-----error----->>" + error);
		CibnUserBindthirdRequest.notifyUnbindError(listener, -504, "504:" + error);
	}

	@Override
	public void onSuccess(String response) {
		Log.d(CibnUserBindthirdRequest.TAG, "-----response----->>" + response);
		if (TextUtils.isEmpty(response)) {
			CibnUserBindthirdRequest.notifyUnbindError(listener, -200, "response is null");
			return;
		}
		CibnUserBindthirdRequest.notifyUnbindSuccess(listener, response);
	}

}
