/*
 * Maps the user authentication response onto CibnUserAuthenRequest notifications for a
 * UserAuthenListener. Every failure path (transport error, empty body, unparseable JSON, null
 * bean) calls notifySuccessMessage with a message saying authentication passed plus the cause, so
 * no failure is reported as an error. A parsed bean goes to notifyAuthenResult even when its data
 * is null, unlike the other callbacks.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserAuthenListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserAuthenBean;

import com.alibaba.fastjson.JSON;

/**
 * 获取用户鉴权回调
 */
final class UserAuthenCallback implements HttpResponseListener {
	final UserAuthenListener listener;
	final CibnUserAuthenRequest request;

	public UserAuthenCallback(CibnUserAuthenRequest request, UserAuthenListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		Log.d(CibnUserAuthenRequest.TAG, "-----error----->>" + error);
		CibnUserAuthenRequest.notifySuccessMessage(listener, "认证通过！ 504:" + error);
	}

	@Override
	public void onSuccess(String response) {
		Log.d(CibnUserAuthenRequest.TAG, "-----response----->>" + response);
		if (TextUtils.isEmpty(response)) {
			CibnUserAuthenRequest.notifySuccessMessage(listener, "认证通过！ response is null");
			return;
		}
		UserAuthenBean userAuthenBean = null;
		try {
			userAuthenBean = JSON.parseObject(response, UserAuthenBean.class);
		} catch (Exception e) {
			CibnUserAuthenRequest.notifySuccessMessage(listener, "认证通过！ userAuthenBean 解析失败 !");
			return;
		}
		if (userAuthenBean == null) {
			CibnUserAuthenRequest.notifySuccessMessage(listener, "认证通过！ userAuthenBean is null");
			return;
		}

		CibnUserAuthenRequest.notifyAuthenResult(listener, userAuthenBean);
	}

}
