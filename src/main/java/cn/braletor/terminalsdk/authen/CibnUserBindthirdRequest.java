/*
 * Sends the third-party bind and unbind requests, both as signed JSON POSTs built the same way:
 * the address comes from the parameters, the body is the fastjson serialization of the same
 * object, and the parameters' signature is sent with it. Each path has its own callback type and
 * its own pair of static notify methods, so bind and unbind results reach differently typed
 * listeners. Every notify method does nothing for a null listener, and success always carries code
 * 0.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.UserBindthirdListener;
import cn.braletor.terminalsdk.authen.interfc.UserUnbindthirdListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.bean.pramts.UserBindthirdPramts;
import cn.braletor.terminalsdk.bean.pramts.UserUnbindthirdPramts;

import com.alibaba.fastjson.JSON;

public class CibnUserBindthirdRequest {

    static final String TAG = CibnUserBindthirdRequest.class.getName();
    public static final int error_100 = -100;
    public static final int error_200 = -200;
    public static final int error_504 = -504;
    private static volatile CibnUserBindthirdRequest instance;

    public static CibnUserBindthirdRequest getInstance() {
        if (instance == null) {
            synchronized (CibnUserBindthirdRequest.class) {
                if (instance == null) {
                    instance = new CibnUserBindthirdRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 请求参数为对象
     */
    public void getUserBindthirdRequest(UserBindthirdPramts pramts, final UserBindthirdListener listener) {
        // pramts must be non-null because getSign is called on it; CibnUserAuthen checks this
        // before delegating.
        String url = PUAuthenBaseUrl.getUserBindthirdUrl(pramts);
        String json = JSON.toJSONString(pramts);
        Lg.d(TAG, "-----json----->>" + json);
        // Apart from the address and the callback, these arguments are the same as in the unbind
        // and access-token calls.
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, json, "54007", 0, "LogAuth", pramts.getSign(), new UserBindthirdCallback(this, listener));
    }

    public static void notifySuccess(UserBindthirdListener listener, String msg) {
        if (listener != null) {
            listener.onSuccess(0, msg);
        }
    }

    public static void notifyError(UserBindthirdListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * 请求参数为对象
     */
    public void getUserUnbindthirdRequest(UserUnbindthirdPramts pramts, final UserUnbindthirdListener listener) {
        // Same sequence as the bind request, differing only in the address builder and the
        // callback type.
        String url = PUAuthenBaseUrl.getUserUnbindthirdUrl(pramts);
        String json = JSON.toJSONString(pramts);
        Lg.d(TAG, "-----json----->>" + json);
        HttpRequest.getInstance().excute("requestHeadEpgByPost", url, json, "54007", 0, "LogAuth", pramts.getSign(), new UserUnbindthirdCallback(this, listener));
    }

    /**
     * Unbind success reports code 0 with the message passed in, mirroring notifySuccess for bind.
     */
    public static void notifyUnbindSuccess(UserUnbindthirdListener listener, String msg) {
        if (listener != null) {
            listener.onSuccess(0, msg);
        }
    }

    public static void notifyUnbindError(UserUnbindthirdListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
