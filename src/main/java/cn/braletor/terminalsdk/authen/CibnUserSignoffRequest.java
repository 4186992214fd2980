/*
 * Sends a user sign-off request built from UserSignoffPramts. PUAuthenBaseUrl supplies the URL,
 * fastjson the JSON body, and HttpRequest posts both. The reply is handled by a
 * UserSignoffResponseHandler holding this instance and the listener. The static notify helpers
 * deliver success with code 0 or an error code, and do nothing for a null listener.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserSignoffListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserSignoffBean;
import cn.braletor.terminalsdk.bean.pramts.UserSignoffPramts;

import com.alibaba.fastjson.JSON;

/**
 * 用户下线接口
 *
 */
public  class CibnUserSignoffRequest {
    /**
     * Volatile so the double-checked lock in getInstance only ever publishes a complete instance.
     */
    private static volatile CibnUserSignoffRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504 ;
    final static String TAG = CibnUserSignoffRequest.class.getName();
    public static void notifyError(UserSignoffListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserSignoffRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserSignoffRequest.class){
                if(instance == null){
                    instance = new CibnUserSignoffRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 下线用户信息
     */
    public void getUserSignoffRequest(final UserSignoffPramts pramts, final UserSignoffListener listener) {
        String url = PUAuthenBaseUrl.getUserSignoffUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);

        Log.d(TAG, "-----json----->>" + jsonparmts);

        // The sign from pramts goes with the "LogAuth" label. pramts must be non-null, since
        // getSign is called on it directly.
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0, "LogAuth", pramts.getSign(),new UserSignoffResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserSignoffListener listener, UserSignoffBean obj) {
        if (listener != null) {
            listener.onSuccess(0, obj);
        }
    }

 }
