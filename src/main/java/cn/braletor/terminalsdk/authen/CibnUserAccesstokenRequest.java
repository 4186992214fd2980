/*
 * Sends the user access-token request as a POST. The parameters are serialized to JSON with
 * fastjson and sent with their signature to an address built from the same object. The
 * UserAccesstokenCallback it creates reports back through the static notifySuccess and
 * notifyError, which do nothing when the listener is null.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserAccesstokenListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserAccesstokenBean;
import cn.braletor.terminalsdk.bean.pramts.UserAccesstokenPramts;

import com.alibaba.fastjson.JSON;

public class CibnUserAccesstokenRequest {

    static final String TAG = CibnUserAccesstokenRequest.class.getName();
    public static final int error_100 = -100;
    public static final int error_200 = -200;
    public static final int error_504 = -504;
    private static volatile CibnUserAccesstokenRequest instance;

    public static CibnUserAccesstokenRequest getInstance() {
        if (instance == null) {
            synchronized (CibnUserAccesstokenRequest.class) {
                if (instance == null) {
                    instance = new CibnUserAccesstokenRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 请求参数为对象
     */
    public void getUserAccesstokenRequest(UserAccesstokenPramts pramts, final UserAccesstokenListener listener) {
        // pramts is dereferenced below without a check, so it must be non-null;
        // CibnUserAuthen.getUserAccesstoken returns before calling here when it is null.
        String url = PUAuthenBaseUrl.getUserAccesstokenUrl(pramts);
        String json = JSON.toJSONString(pramts);
        // The whole serialized body is logged at debug level before it is sent.
        Log.d(TAG, "-----json----->>" + json);
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, json, "54007", 0, "LogAuth", pramts.getSign(), new UserAccesstokenCallback(this, listener));
    }

    public static void notifySuccess(UserAccesstokenListener listener, UserAccesstokenBean userAccesstokenBean) {
        if (listener != null) {
            // Success always carries code 0 together with the parsed bean.
            listener.onSuccess(0, userAccesstokenBean);
        }
    }

    public static void notifyError(UserAccesstokenListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
