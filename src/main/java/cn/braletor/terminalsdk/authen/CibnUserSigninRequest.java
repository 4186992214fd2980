/*
 * Sends a user sign-in request, with the URL from PUAuthenBaseUrl and the body made by serializing
 * the UserSigninPramts to JSON, then posts it through HttpRequest. A UserSigninResponseHandler
 * created with this instance and the listener receives the reply. notifySuccess always passes code
 * 0, and both notify helpers ignore a null listener.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserSigninListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserSigninBean;
import cn.braletor.terminalsdk.bean.pramts.UserSigninPramts;

import com.alibaba.fastjson.JSON;

/**
 * 用户登录接口
 *
 */
public  class CibnUserSigninRequest {
    /**
     * Volatile pairs with the locked second null check in getInstance, so threads never see a
     * partly built instance.
     */
    private static volatile CibnUserSigninRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504 ;
    final static String TAG = CibnUserSigninRequest.class.getName();
    public static void notifyError(UserSigninListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserSigninRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserSigninRequest.class){
                if(instance == null){
                    instance = new CibnUserSigninRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 获取登录用户信息
     */
    public void getUserSigninRequest(final UserSigninPramts pramts, final UserSigninListener listener) {
        String url = PUAuthenBaseUrl.getUserSigninUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);

        Log.d(TAG, "-----json----->>" + jsonparmts);

        // pramts.getSign() is sent with the "LogAuth" label. pramts is only read here, never
        // modified.
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0, "LogAuth", pramts.getSign(),new UserSigninResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserSigninListener listener, UserSigninBean obj) {
        if (listener != null) {
            listener.onSuccess(0, obj);
        }
    }

 }
