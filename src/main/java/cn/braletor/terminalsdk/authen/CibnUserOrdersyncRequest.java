/*
 * Builds a user order-sync request from a UserOrdersyncPramts and sends it as JSON over
 * HttpRequest. The outcome arrives later through a UserOrdersyncResponseHandler that holds this
 * instance and the listener. Callers use getInstance and then getUserOrdersyncRequest. The static
 * notify helpers pass results on and ignore a null listener.
 */
package cn.braletor.terminalsdk.authen;

import android.util.Log;

import cn.braletor.terminalsdk.authen.interfc.UserOrdersyncListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.UserOrdersyncBean;
import cn.braletor.terminalsdk.bean.pramts.UserOrdersyncPramts;

import com.alibaba.fastjson.JSON;

public  class CibnUserOrdersyncRequest {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile CibnUserOrdersyncRequest instance = null;

    public final static int error_100 = -100;
    public final static int error_200 = -200;
    public final static int error_504 = -504 ;
    final static String TAG = CibnUserOrdersyncRequest.class.getName();
    public static void notifyError(UserOrdersyncListener listener, int errorCode, String detail) {
        if (listener != null) {
            listener.onError(errorCode, detail);
        }
    }

    public static CibnUserOrdersyncRequest getInstance() {
        if(instance == null){
            synchronized (CibnUserOrdersyncRequest.class){
                if(instance == null){
                    instance = new CibnUserOrdersyncRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 获取流水同步接口数据
     */
    public void getUserOrdersyncRequest(final UserOrdersyncPramts pramts, final UserOrdersyncListener listener) {
    	String url = PUAuthenBaseUrl.getUserOrdersyncUrl(pramts);
        String jsonparmts = JSON.toJSONString(pramts);
        Log.d(TAG, "-----json----->>" + jsonparmts);

        // A null token is sent as the empty string.
        String tokens = "";
        if(pramts.getToken() != null){
        	tokens = pramts.getToken();
        }
        // This runs after jsonparmts was built, so the body still carries the token, while the
        // caller's pramts is left with an empty token.
        pramts.setToken("");

    	HttpRequest.getInstance().excute("requestHeadEpgByPost", url, jsonparmts,
                "54007", 0,"token", tokens,new UserOrdersyncResponseHandler(this,listener));
        
    }
    public static void notifySuccess(UserOrdersyncListener listener, UserOrdersyncBean obj) {
        if (listener != null) {
            // Success is always reported with code 0, whatever the reply.
            listener.onSuccess(0, obj);
        }
    }

 }
