/*
 * Turns the HTTP outcome of a player authentication request into calls on CibnPlayerAuthen, which
 * passes them on to the PlayerAuthenListener. A transport error, an empty body, unparseable JSON,
 * a null bean or missing data all call setOnError with code 0 and a message saying authentication
 * passed, followed by the cause. Only a parsed data object reaches setOnSuccess with its result.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.PlayerAuthenListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.PlayerAuthenBean;

import com.alibaba.fastjson.JSON;

/**
 * 播放鉴权回调
 */
final class PlayerAuthenCallback implements HttpResponseListener {
	final PlayerAuthenListener listener;
	final CibnPlayerAuthen authen;

	public PlayerAuthenCallback(CibnPlayerAuthen authen, PlayerAuthenListener listener) {
		this.authen = authen;
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		Log.e(CibnPlayerAuthen.TAG, "getPlayerAuthen-----error----->>" + error);
		authen.setOnError(listener, 0, "鉴权通过！ 504:" + error);
	}

	@Override
	public void onSuccess(String response) {
		Log.i(CibnPlayerAuthen.TAG, "getPlayerAuthen-----response----->>" + response);
		if (TextUtils.isEmpty(response)) {
			authen.setOnError(listener, 0, "鉴权通过！ response is null");
			return;
		}
		PlayerAuthenBean playerAuthenBean = null;
		try {
			playerAuthenBean = JSON.parseObject(response, PlayerAuthenBean.class);
		} catch (Exception e) {
			authen.setOnError(listener, 0, "鉴权通过！ PlayerAuthenBean 解析失败 !");
			return;
		}
		// Both null checks come before the getData().getResult() call below, so that call never
		// dereferences null.
		if (playerAuthenBean == null) {
			authen.setOnError(listener, 0, "鉴权通过！ playerAuthenBean is null");
			return;
		} else if (playerAuthenBean.getData() == null) {
			authen.setOnError(listener, 0, "鉴权通过！ playerAuthenBean.getData() is null: " + response);
			return;
		}
		authen.setOnSuccess(listener, playerAuthenBean.getData().getResult());
	}

}
