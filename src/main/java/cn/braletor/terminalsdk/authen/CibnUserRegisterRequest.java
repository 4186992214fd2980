/*
 * Sends a user registration request, using the UserRegisterPramts both for the URL, through
 * PUAuthenBaseUrl, and for a JSON body posted through HttpRequest. The reply goes to a
 * UserRegisterResponseHandler built with this instance and the listener. notifySuccess or
 * notifyError then forward a result, skipping a null listener.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserRegisterListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserRegisterBean;
import cn.braletor.terminalsdk.bean.pramts.UserRegisterPramts;

import com.alibaba.fastjson.JSON;

/**
 * 用户注册接口
 *
 */
public  class CibnUserRegisterRequest {
    /**
     * Volatile so the double-checked lock in getInstance publishes only a fully constructed
     * instance.
     */
    private static volatile CibnUserRegisterRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504 ;
    final static String TAG = CibnUserRegisterRequest.class.getName();
    public static void notifyError(UserRegisterListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserRegisterRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserRegisterRequest.class){
                if(instance == null){
                    instance = new CibnUserRegisterRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 获取注册用户信息
     */
    public void getUserRegisterRequest(final UserRegisterPramts pramts, final UserRegisterListener listener) {
        // pramts must be non-null. Unlike in the order requests, it is not changed here.
        String url = PUAuthenBaseUrl.getUserRegisterUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);

        Log.d(TAG, "-----json----->>" + jsonparmts);

        // The sign value is passed with the "LogAuth" label instead of a token under "token".
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0, "LogAuth", pramts.getSign(), new UserRegisterResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserRegisterListener listener, UserRegisterBean obj) {
        if (listener != null) {
            listener.onSuccess(0, obj);
        }
    }
 }
