/*
 * Turns the raw result of a user sign-out HTTP call into one callback on a UserSignoutListener,
 * via the static helpers of CibnUserSignoutRequest. onError handles transport failures, and
 * onSuccess checks the body, then parses it. Each branch calls exactly one of notifyError or
 * notifySuccess.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserSignoutListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserSignoutBean;

import com.alibaba.fastjson.JSON;

/**
* @ClassName: UserSignoutResponseHandler
* @Description: 用户登出请求返回结果处理类
 */
final class UserSignoutResponseHandler implements HttpResponseListener{

	final CibnUserSignoutRequest request;
	final UserSignoutListener listener;
	
	/**
	 * 构造方法传入回调的接口
	 * @param l
	 */
	public UserSignoutResponseHandler(CibnUserSignoutRequest request ,UserSignoutListener l) {
		this.request =request;
		this.listener = l;
	}
	
	@Override
	public final void onError(String error) {
		Log.d(CibnUserSignoutRequest.TAG,"-----error----->>"+error);
		// Every transport failure is reported as -504, with "504:" in front of the transport's
		// message.
		CibnUserSignoutRequest.notifyError(listener, -504, "504:"+error);
	}

	@Override
	public final void onSuccess(String response) {
		Log.d(CibnUserSignoutRequest.TAG,"-----response----->>"+response);
		// An empty or null body fails with -200 before fastjson is reached.
		if(TextUtils.isEmpty(response)){
			CibnUserSignoutRequest.notifyError(listener, 
					-200, 
					"response is null");
			return;
		}
		UserSignoutBean responseBean = null;
		// A parse exception sends -200 with the raw body. Returning here keeps the listener from
		// being notified twice.
		try {
			/**将返回来的json结果转换成响应对象*/
			responseBean = JSON.parseObject(response, UserSignoutBean.class);
		} catch (Exception e) {
			CibnUserSignoutRequest.notifyError(listener, 
					-200, 
					"responseBean \u89e3\u6790\u5931\u8d25 :"+response);
			return;
		}
		
		// Only a null bean counts as failure here. Without a check on the data part, any bean that
		// parses goes on to notifySuccess.
		if(responseBean == null){
			CibnUserSignoutRequest.notifyError(listener, -200, "responseBean is null :"+response);
		}else{
			CibnUserSignoutRequest.notifySuccess(listener, responseBean);
		}
	}

}
