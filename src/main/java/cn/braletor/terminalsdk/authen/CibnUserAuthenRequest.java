/*
 * Performs the user authorization request as an asynchronous GET and turns the response into
 * listener calls. getUserAuthenRequest hands this instance and the listener to a
 * UserAuthenCallback. The static notifyAuthenResult and notifySuccessMessage both end in
 * onSuccess, so the code argument, not the method called, is what tells the outcome apart.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.UserAuthenListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserAuthenBean;
import cn.braletor.terminalsdk.bean.pramts.UserAuthenPramts;

public class CibnUserAuthenRequest {


    static final String TAG = CibnUserAuthenRequest.class.getName();
    private static volatile CibnUserAuthenRequest instance;

    public static CibnUserAuthenRequest getInstance() {
        if (instance == null) {
            synchronized (CibnUserAuthenRequest.class) {
                if (instance == null) {
                    instance = new CibnUserAuthenRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Public wrapper that lets code outside this class reach the private sendSuccessMessage.
     */
    public static void notifySuccessMessage(UserAuthenListener listener, String message) {
        sendSuccessMessage(listener, message);
    }

    /**
     * 方法名：  sendSuccessMessage()
     * 输入参数：message 消息内容
     * 返回参数： 无
     * 功能： 以状态码0回调认证通过消息
     */
    private static void sendSuccessMessage(UserAuthenListener listener, String message) {
        if (listener == null) return;
        listener.onSuccess(0, message);
    }

    /**
     * 请求参数为对象
     */
    public void getUserAuthenRequest(UserAuthenPramts pramts, UserAuthenListener listener) {
        // pramts must be non-null here; CibnUserAuthen.getUserAuthen answers a null value itself
        // and does not call this method.
        String url = PUAuthenBaseUrl.getUserAuthenUrl(pramts);
        HttpRequest.getInstance().excute("requestEpgByGet", url, 0, new UserAuthenCallback(this, listener));
    }

    public static void notifyAuthenResult(UserAuthenListener listener, UserAuthenBean userAuthenBean) {
        if (listener != null) {
            // Only errcode 403100 or 403200 reaches the listener as a non-zero code, with the
            // server's message. A null bean or any other errcode is reported as code 0; for
            // errcode 500 the message ends with 500.
            if (userAuthenBean == null) {
                sendSuccessMessage(listener, "认证通过！ userAuthenBean is null");
            } else if (userAuthenBean.getErrcode() == 403100) {
                listener.onSuccess(userAuthenBean.getErrcode(), userAuthenBean.getMsg());
            } else if (userAuthenBean.getErrcode() == 403200) {
                listener.onSuccess(userAuthenBean.getErrcode(), userAuthenBean.getMsg());
            } else {
                listener.onSuccess(0, "认证通过！ 通过状态码：" + userAuthenBean.getErrcode());
            }
        }
    }
}
