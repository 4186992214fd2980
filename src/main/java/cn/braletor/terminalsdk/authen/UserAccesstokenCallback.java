/*
 * Parses the access token response into a UserAccesstokenBean and reports it to the
 * UserAccesstokenListener through CibnUserAccesstokenRequest's static notify methods. Transport
 * errors are reported with code -504; an empty body, a parse failure, a null bean or null data are
 * reported with -200, most with the raw response appended. Only a bean that has data reaches
 * notifySuccess.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserAccesstokenListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserAccesstokenBean;

import com.alibaba.fastjson.JSON;

/**
 * 获取用户 accesstoken 回调
 */
final class UserAccesstokenCallback implements HttpResponseListener {
	final UserAccesstokenListener listener;
	final CibnUserAccesstokenRequest request;

	public UserAccesstokenCallback(CibnUserAccesstokenRequest request, UserAccesstokenListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		Log.d(CibnUserAccesstokenRequest.TAG, "-----error----->>" + error);
		CibnUserAccesstokenRequest.notifyError(listener, -504, "504:" + error);
	}

	@Override
	public void onSuccess(String response) {
		Log.d(CibnUserAccesstokenRequest.TAG, "-----response----->>" + response);
		if (TextUtils.isEmpty(response)) {
			CibnUserAccesstokenRequest.notifyError(listener, -200, "response is null");
			return;
		}
		UserAccesstokenBean responseBean = null;
		// Parse exceptions are caught so a malformed body ends in notifyError instead of escaping
		// the callback.
		try {
			responseBean = JSON.parseObject(response, UserAccesstokenBean.class);
		} catch (Exception e) {
			CibnUserAccesstokenRequest.notifyError(listener, -200, "responseBean 解析失败 :" + response);
			return;
		}
		if (responseBean == null) {
			CibnUserAccesstokenRequest.notifyError(listener, -200, "responseBean is null :" + response);
			return;
		} else if (responseBean.getData() == null) {
			CibnUserAccesstokenRequest.notifyError(listener, -200, "responseBean data is null :" + response);
			return;
		}
		CibnUserAccesstokenRequest.notifySuccess(listener, responseBean);
	}

}
