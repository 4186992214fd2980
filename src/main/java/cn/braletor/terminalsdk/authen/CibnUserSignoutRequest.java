/*
 * Sends a user sign-out request. PUAuthenBaseUrl turns the UserSignoutPramts into a URL, fastjson
 * turns it into a JSON body, and HttpRequest posts both. A UserSignoutResponseHandler built with
 * this instance and the listener takes the reply. notifySuccess or notifyError pass a result on
 * unless the listener is null.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserSignoutListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserSignoutBean;
import cn.braletor.terminalsdk.bean.pramts.UserSignoutPramts;

import com.alibaba.fastjson.JSON;

/**
 * 用户登出接口
 *
 */
public  class CibnUserSignoutRequest {
    /**
     * Volatile so the double-checked lock in getInstance cannot hand out a half-initialised
     * instance.
     */
    private static volatile CibnUserSignoutRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504;
    final static String TAG = CibnUserSignoutRequest.class.getName();
    public static void notifyError(UserSignoutListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserSignoutRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserSignoutRequest.class){
                if(instance == null){
                    instance = new CibnUserSignoutRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 获取注销用户信息
     */
    public void getUserSignoutRequest(final UserSignoutPramts pramts, final UserSignoutListener listener) {
        String url = PUAuthenBaseUrl.getUserSignoutUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);

        Log.d(TAG, "-----json----->>" + jsonparmts);

        // pramts.getSign() is passed under the "LogAuth" label. pramts is only read here, so its
        // token and other fields stay as the caller set them.
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0, "LogAuth", pramts.getSign(),new UserSignoutResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserSignoutListener listener, UserSignoutBean obj) {
        // The success code is fixed at 0.
        if (listener != null) {
            listener.onSuccess(0, obj);
        }
    }

 }
