/*
 * Fetches user details with an asynchronous GET whose address is built entirely from the
 * parameters, so no request body is sent. UserDetailsResponseHandler receives this instance and
 * the listener. The static notifySuccess and notifyError report back: success passes the parsed
 * bean with code 0, and both do nothing for a null listener.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.UserDetailsListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserDetailsBean;
import cn.braletor.terminalsdk.bean.pramts.UserDetailsPramts;

public class CibnUserDetailsRequest {

    static final String TAG = CibnUserDetailsRequest.class.getName();
    public static final int error_100 = -100;
    public static final int error_200 = -200;
    public static final int error_504 = -504;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CibnUserDetailsRequest instance;

    public static CibnUserDetailsRequest getInstance() {
        if (instance == null) {
            synchronized (CibnUserDetailsRequest.class) {
                if (instance == null) {
                    instance = new CibnUserDetailsRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 请求参数为对象
     */
    public void getUserDetailsRequest(UserDetailsPramts pramts, final UserDetailsListener listener) {
        // Unlike the bind and access-token requests, no JSON body or signature is passed; only the
        // address carries the parameters.
        String url = PUAuthenBaseUrl.getUserDetailsUrl(pramts);
        HttpRequest.getInstance().excute("requestEpgByGet", url, 0, new UserDetailsResponseHandler(this, listener));
    }

    public static void notifySuccess(UserDetailsListener listener, UserDetailsBean result) {
        if (listener != null) {
            listener.onSuccess(0, result);
        }
    }

    public static void notifyError(UserDetailsListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

}
