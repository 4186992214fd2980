/*
 * Handles the reply to the device registration request. It parses the JSON body into a result bean
 * and turns codes 4001, 4002, 4003 and 5001 into auth errors. Otherwise it stores the returned app
 * and terminal IDs, reports success with the global IDs, and posts message 101 so the permission
 * report runs on the main thread. The requesting flag of the owning DeviceAuthMethod is reset on
 * every path that returns normally, either through notifyAuthError or through clearRequesting.
 */
package cn.braletor.terminalsdk.tms;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.DeviceAuthenResultBean;

import com.alibaba.fastjson.JSON;

final class AuthResponseListener implements HttpResponseListener{

	final DeviceAuthMethod authMethod;
	public AuthResponseListener(DeviceAuthMethod method) {
		this.authMethod = method;
	}

	@Override
	public final void onError(String e) {
		Log.e(DeviceAuthMethod.TAG, "comcaUserAmsRegister onError , " + (e == null ? "" : e));
		DeviceAuthMethod.notifyAuthError(authMethod,
				"comcaUserAmsRegister onError , " + (e == null ? "" : e));
		// notifyAuthError has already cleared the flag; this call clears it again.
		DeviceAuthMethod.clearRequesting(authMethod);
	}

	@Override
	public final void onSuccess(String response) {
		Log.d(DeviceAuthMethod.TAG, "comcaUserAmsRegister----response>>>>" + response);
		// A null or empty body counts as failure before any parsing.
		if (TextUtils.isEmpty(response)) {
			Log.e(DeviceAuthMethod.TAG, "comcaUserAmsRegister onSucess --> response is null or empty !!!");
			DeviceAuthMethod.notifyAuthError(authMethod, "comcaUserAmsRegister onError , null !");
			return;
		}
		DeviceAuthenResultBean resultBean = null;

		try {
			resultBean = JSON.parseObject(response, DeviceAuthenResultBean.class);

		} catch (Exception e) {
			e.printStackTrace();
			throw null;
		}

		// The codes are only checked when parsing produced a bean; a null bean skips all four
		// checks and falls through to the success path.
		if (resultBean != null && resultBean.getCode() == 4001) {
			Log.i(DeviceAuthMethod.TAG, "comcaUserAmsRegister onSuccess--> 时间戳无效 !");
			DeviceAuthMethod.notifyAuthError(authMethod,
					"comcaUserAmsRegister onError , 时间戳无效 !" + resultBean.getCode());
			return;
		} else if (resultBean != null && resultBean.getCode() == 4002) {
			Log.i(DeviceAuthMethod.TAG, "comcaUserAmsRegister onSuccess--> 签名失败 !");
			DeviceAuthMethod.notifyAuthError(authMethod,
					"comcaUserAmsRegister onError , 签名失败 !" + resultBean.getCode());
			return;
		} else if (resultBean != null && resultBean.getCode() == 4003) {
			Log.i(DeviceAuthMethod.TAG, "comcaUserAmsRegister onSuccess--> 参数错误 !");
			DeviceAuthMethod.notifyAuthError(authMethod,
					"comcaUserAmsRegister onError , 参数错误 !" + resultBean.getCode());
			return;
		} else if (resultBean != null && resultBean.getCode() == 5001) {
			Log.i(DeviceAuthMethod.TAG, "comcaUserAmsRegister onSuccess--> 服务器错误 !");
			DeviceAuthMethod.notifyAuthError(authMethod,
					"comcaUserAmsRegister onError , 服务器错误 !" + resultBean.getCode());
			return;
		} 
		// saveAuthIds ignores a null bean or one without data, so the callback then receives
		// whatever IDs CibnBase already held.
		DeviceAuthMethod.saveAuthIds(resultBean);
		
		if(DeviceAuthMethod.getCallback(authMethod) != null){
			DeviceAuthMethod.getCallback(authMethod).authSuccess(CibnBase.cibnAppId, CibnBase.cibnTermId);
		}
			
		DeviceAuthMethod.getHandler(authMethod).sendEmptyMessage(101);
		DeviceAuthMethod.clearRequesting(authMethod);
	
	
	}

}
