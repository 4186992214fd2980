/*
 * Turns the raw result of a preorder (payment order) HTTP call into one callback on a
 * UserPreorderListener, through the static helpers of CibnUserPreorderRequest. onError covers
 * transport failures, and onSuccess covers body checking and parsing. Every branch ends in exactly
 * one notifyError or notifySuccess call.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserPreorderListener;
import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.bean.UserPreorderBean;

import com.alibaba.fastjson.JSON;

/**
* @ClassName: UserPreorderResponseHandler
* @Description: 发起支付返回订单信息的操作结果回调接口
 */
final class UserPreorderResponseHandler implements HttpResponseListener{

	
	final CibnUserPreorderRequest request;
	//发起支付返回订单请求操作结果回调接口
	final UserPreorderListener listener;
	
	/**
	 * 构造方法传入回调的接口
	 * @param l
	 */
	public UserPreorderResponseHandler(CibnUserPreorderRequest request ,UserPreorderListener l) {
		this.request =request;
		this.listener = l;
	}
	
	@Override
	public final void onError(String error) {
		Log.d(CibnUserPreorderRequest.TAG,"-----error----->>"+error);
		// All transport failures share code -504, and the message is prefixed with "504:".
		CibnUserPreorderRequest.notifyError(listener, -504, "504:"+error);
	}

	@Override
	public final void onSuccess(String response) {
		Log.d(CibnUserPreorderRequest.TAG,"-----response----->>"+response);
		// An empty or null body is reported as -200 and never reaches the parser.
		if(TextUtils.isEmpty(response)){
			CibnUserPreorderRequest.notifyError(listener, 
					-200, 
					"response is null");
			return;
		}
		UserPreorderBean responseBean = null;
		// If fastjson throws, a -200 error with the raw body is sent. The return prevents a second
		// notification from the checks below.
		try {
			/**将返回来的json结果转换成响应对象*/
			responseBean = JSON.parseObject(response, UserPreorderBean.class);
		} catch (Exception e) {
			CibnUserPreorderRequest.notifyError(listener, 
					-200, 
					"responseBean \u89e3\u6790\u5931\u8d25 :"+response);
			return;
		}
		
		// The only check after parsing is for a null bean. The bean's data part is not inspected,
		// so a bean with empty fields is still passed to notifySuccess.
		if(responseBean == null){
			CibnUserPreorderRequest.notifyError(listener, -200, "responseBean is null :"+response);
		}else{
			CibnUserPreorderRequest.notifySuccess(listener, responseBean);
		}
	}
	
}
