/*
 * Builds a user pre-order request from a UserPreorderPramts and posts it as JSON via HttpRequest.
 * The reply goes to a UserPreorderResponseHandler that holds this instance and the listener. Use
 * getInstance, then getUserPreorderRequest. notifySuccess reports code 0 and notifyError the given
 * code, and each does nothing when the listener is null.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.UserPreorderListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.bean.UserPreorderBean;
import cn.braletor.terminalsdk.bean.pramts.UserPreorderPramts;

import com.alibaba.fastjson.JSON;

public  class CibnUserPreorderRequest {
    /**
     * Read by the double-checked lock in getInstance; volatile makes sure only a fully built
     * instance is published.
     */
    private static volatile CibnUserPreorderRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504 ;
    final static String TAG = CibnUserPreorderRequest.class.getName();
    public static void notifyError(UserPreorderListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserPreorderRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserPreorderRequest.class){
                if(instance == null){
                    instance = new CibnUserPreorderRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 用户预订购接口
     */
    public void getUserPreorderRequest(final UserPreorderPramts pramts, final UserPreorderListener listener) {
    	String url = PUAuthenBaseUrl.getUserPreorderUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);
        Lg.d(TAG, "-----json----->>" + jsonparmts);

        // The empty string is used when the token is null.
        String tokens = "";
        if(pramts.getToken() != null){
        	tokens = pramts.getToken();
        }
        // Clearing happens after serialization, so the JSON body keeps the token, but the caller's
        // object no longer has it for later requests.
        pramts.setToken("");
    	HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0,"token", tokens,new UserPreorderResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserPreorderListener listener, UserPreorderBean obj) {
        if (listener != null) {
            listener.onSuccess(0, obj);
        }
    }


}
