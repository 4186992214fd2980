/*
 * Turns the raw result of a user sign-in HTTP call into one callback on a UserSigninListener,
 * through the static helpers of CibnUserSigninRequest. onError reports transport failures.
 * onSuccess parses the body and validates it. On every branch, exactly one of notifyError or
 * notifySuccess is called.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserSigninListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserSigninBean;

import com.alibaba.fastjson.JSON;

/**
* @ClassName: UserSigninResponseHandler
* @Description: 用户登录操作结果回调接口
 */
final class UserSigninResponseHandler implements HttpResponseListener{

	final CibnUserSigninRequest request;
	final UserSigninListener listener;
	
	/**
	 * 构造方法传入回调的接口
	 * @param l
	 */
	public UserSigninResponseHandler(CibnUserSigninRequest request ,UserSigninListener l) {
		this.request =request;
		this.listener = l;
	}
	
	@Override
	public final void onError(String error) {
		Log.d(CibnUserSigninRequest.TAG,"-----error----->>"+error);
		// Transport errors are reported uniformly as -504, with the message prefixed by "504:".
		CibnUserSigninRequest.notifyError(listener, -504, "504:"+error);
	}

	@Override
	public final void onSuccess(String response) {
		Log.d(CibnUserSigninRequest.TAG,"-----response----->>"+response);
		// A null or empty body is reported as -200 without calling fastjson.
		if(TextUtils.isEmpty(response)){
			CibnUserSigninRequest.notifyError(listener, 
					-200, 
					"response is null");
			return;
		}
		UserSigninBean responseBean = null;
		// A parse exception yields a -200 error with the raw body. The return ensures the listener
		// is notified only once.
		try {
			/**将返回来的json结果转换成响应对象*/
			responseBean = JSON.parseObject(response, UserSigninBean.class);
		} catch (Exception e) {
			CibnUserSigninRequest.notifyError(listener, 
					-200, 
					"responseBean \u89e3\u6790\u5931\u8d25 :"+response);
			return;
		}
		
		// Success needs a parsed bean whose getData() is non-null. A missing bean and a missing
		// data part both report -200, each with its own message.
		if(responseBean == null){
			CibnUserSigninRequest.notifyError(listener, -200, "responseBean is null :"+response);
		}
		else if(responseBean.getData() == null){
			CibnUserSigninRequest.notifyError(listener, -200, "responseBean data is null :"+response);
		}
		else{
			CibnUserSigninRequest.notifySuccess(listener, responseBean);
		}
	}
	
}
