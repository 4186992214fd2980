/*
 * Turns the raw result of a user-details HTTP call into one callback on a UserDetailsListener. The
 * transport calls either onError or onSuccess. Each path ends in exactly one call to the static
 * notifyError or notifySuccess helper of CibnUserDetailsRequest, and the listener passed to the
 * constructor is handed to every one of those calls.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserDetailsListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserDetailsBean;

import com.alibaba.fastjson.JSON;

/**
* @ClassName: UserDetailsResponseHandler
* @Description: 用户对象查询操作结果回调接口
 */
final class UserDetailsResponseHandler implements HttpResponseListener{

	final CibnUserDetailsRequest request;
	final UserDetailsListener listener;
	
	/**
	 * 构造方法传入回调的接口
	 * @param l
	 */
	public UserDetailsResponseHandler(CibnUserDetailsRequest request ,UserDetailsListener l) {
		this.request =request;
		this.listener = l;
	}
	
	@Override
	public final void onError(String error) {
		Log.d(CibnUserDetailsRequest.TAG,"-----error----->>"+error);
		// Every transport failure is reported with code -504, and the transport's message is
		// prefixed with "504:", so "timeout" becomes "504:timeout".
		CibnUserDetailsRequest.notifyError(listener, -504, "504:"+error);
	}

	@Override
	public final void onSuccess(String response) {
		Log.d(CibnUserDetailsRequest.TAG,"-----response----->>"+response);
		// A null or empty body is rejected with -200 before parsing, so fastjson is never given an
		// empty string.
		if(TextUtils.isEmpty(response)){
			CibnUserDetailsRequest.notifyError(listener, 
					-200, 
					"response is null");
			return;
		}
		UserDetailsBean responseBean = null;
		// Any exception thrown by fastjson becomes a -200 error carrying the raw body. The return
		// stops a failed parse from going on to the null checks below.
		try {
			/**将返回来的json结果转换成响应对象*/
			responseBean = JSON.parseObject(response, UserDetailsBean.class);
		} catch (Exception e) {
			CibnUserDetailsRequest.notifyError(listener, 
					-200, 
					"responseBean \u89e3\u6790\u5931\u8d25 :"+response);
			return;
		}
		
		// Success needs both a non-null bean and a non-null getData(). A body that parses but has
		// no data part still ends in a -200 error.
		if(responseBean == null){
			CibnUserDetailsRequest.notifyError(listener, -200, "responseBean is null :"+response);
		}
		else if(responseBean.getData() == null){
			CibnUserDetailsRequest.notifyError(listener, -200, "responseBean data is null :"+response);
		}
		else{
			CibnUserDetailsRequest.notifySuccess(listener, responseBean);
		}
	}
	
}
