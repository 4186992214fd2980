/*
 * Runs the authorization check and reports its result once to a registered AmsAuthLisitener.
 * initAmsAuth stores the listener and starts device authorization. On success,
 * AmsDeviceAuthListener posts message 2002, the handler calls amsAuth, and the HTTP response
 * reaches distinguishAuthCode, either at once or after delayedTime. distinguishAuthCode turns the
 * returned code into message 2000, 2001 or 1000 for AmsMessageHandler, which may call judgeLevel
 * to show the error window and rewrite the code. All messages run on the main looper through
 * mHandler.
 */
package cn.braletor.terminalsdk.ams;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.ams.wigdets.AmsShowErrorWindow;
import cn.braletor.terminalsdk.base.BaseUrl;
import cn.braletor.terminalsdk.base.ChnnelCibn;
import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.bean.AmsAuthResultBean;
import cn.braletor.terminalsdk.tms.DeviceAuthMethod;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * @Description AmsClient
 */
public class AmsClient {
    private static volatile AmsClient amsClient;
    /**
     * Counts scheduled error retries; the error case stops retrying once the count reaches 2, and
     * nothing here resets it.
     */
    int requestNumber = 0;
    /**
     * This is the only key used in hashMap, so the map holds at most one listener and a new one
     * replaces the old.
     */
    String keyName = "amsAuthKey_cibn";
    /**
     * Multiplier for the 3000 ms retry delay. Each 5001 code multiplies it by 10, up to 1000,
     * giving waits of 30 s, 300 s and then 3000 s.
     */
    int retryNumber = 1;
    /**
     * Milliseconds to hold a successful HTTP response before parsing it; 0 means parse at once.
     */
    int delayedTime = 0;
    private Context context;

    HashMap hashMap = new HashMap();

    /**
     * AmsMessageHandler and the listener classes switch on the literal values 2000, 2001, 2002,
     * 1000 and 1001, so these constants must stay in step with them.
     */
    private final int RSEQUEST_SUCCESS = 2000;
    private final int RSEQUEST_FAILE = 2001;

    private final int RSEQUEST_SUCCESS_START = 2002;

    private final int RSEQUEST_ERROR = 1000;

    private final int RSEQUEST_ISSHOW = 1001;

    final static String TAG = "AmsClient";

    public static AmsClient getInstance() {
        if (amsClient == null) {
            synchronized (AmsClient.class) {
                if (amsClient == null) {
                    amsClient = new AmsClient();
                }
            }
        }
        return amsClient;
    }

    /**
     * 请求权限
     */
    public void initAmsAuth(Context context, AmsAuthLisitener lisitener) {
        this.context = context;
        if (lisitener != null) {
            hashMap.put(keyName, lisitener);
        }
        //TMS获取后进行权限认证
        DeviceAuthMethod.getInstance().deviceAuth(new AmsDeviceAuthListener(this));
    }

    /**
     * 设置回调接口
     */
    public void setAuthLisitener(AmsAuthLisitener lisitener) {
        if (lisitener != null) {
            hashMap.put(keyName, lisitener);
        }
    }

    /**
     * 新增ams授权的请求时间，最多5000
     */
    public void addAmsAuthTime(int delayedTime) {
        // Clamped to 5000, and zero or negative values are ignored. For example, 8000 stores 5000
        // and -1 keeps the previous delay, so once set, the delay cannot be turned back to 0 here.
        if (delayedTime > 5000) {
            delayedTime = 5000;
        }
        if (delayedTime > 0) {
            this.delayedTime = delayedTime;
        }
    }

    /**
     * 关闭ams弹窗
     */
    public void closeAmsWindow() {
        // Closes the window only when ChnnelCibn reports one specific package name; for any other
        // package this does nothing.
        if (ChnnelCibn.setPackageName().equals("com.didi.czp")) {
            AmsShowErrorWindow.getInstance().closeAmsWindow();
        }
    }

    /**
     * 未知渠道鉴权
     *
     * @param code
     * @param response
     * @param amsType  获取服务数据，调起鉴权
     */
    public void unknownAmsAuth(int code, String response, int amsType) {
        Log.d(TAG, "result ---->>" + code + "---response---->>" + response + "--------type-------->>" + amsType);
        if (TextUtils.isEmpty(response)) {
            SentryLogcatAdapter.e(TAG, "unknownAmsAuth onSucess --> response is null or empty !!!");
            return;
        }
        Lg.d(TAG, "unknownAmsAuth onSuccess --> " + response);
        // For 5002 the response is not parsed; a new request is sent through amsAuth instead.
        if (amsType == 5002) {//等待鉴权结果
            amsAuth();
        } else {
            distinguishAuthCode(response);
        }
    }

    /**
     * 直接走发ams授权的地方
     */
    final synchronized void amsAuth() {
        HttpRequest.getInstance().excute("comcaAmsAuth", BaseUrl.returnUtermUrl(), new AmsHttpResponseListener(this));
    }


    /**
     * 区分ams授权码
     */
    final void distinguishAuthCode(String response) {
        // Starts as a pass (code 0, level 0). Each field is replaced only if it is present and
        // non-empty, and a parse error keeps whatever was set before the error.
        AmsAuthResultBean resultBean = new AmsAuthResultBean();
        resultBean.setCode(0);
        resultBean.setMessage("认证成功");
        resultBean.setLevel(0);
        if (response != null && !response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.has("code")) {
                    resultBean.setCode(object.getInt("code"));
                }
                if (object.has("version") && object.getString("version") != null && !object.getString("version").equals("")) {
                    // version and channelCode arrive as JSON array strings and are parsed into
                    // string lists with fastjson.
                    resultBean.setVersion(JSON.parseArray(object.getString("version"), String.class));
                }
                if (object.has("level")) {
                    resultBean.setLevel(object.getInt("level"));
                }
                if (object.has("message") && object.getString("message") != null && !object.getString("message").equals("")) {
                    resultBean.setMessage(object.getString("message"));
                }
                if (object.has("channelCode") && object.getString("channelCode") != null && !object.getString("channelCode").equals("")) {
                    resultBean.setChannelCode(JSON.parseArray(object.getString("channelCode"), String.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String packageName = ChnnelCibn.setPackageName();
        // && binds before ||, so this reads as "package matches" or "keyName equals the second key
        // literal". Either one sends the result as success with no code mapping.
        if (packageName != null && packageName.equals("cn.braletor.paysdk")
                || keyName.equals("amsAuthKey_leshi")) {
            setMsg(RSEQUEST_SUCCESS, resultBean);
            return;
        }
        // Example: code 4005 with level 2 becomes message 2001, whose checks may pass it to
        // judgeLevel, which keeps 4005. Codes not listed send no message, so the listener gets no
        // callback.
        int typ = resultBean.getCode();
        switch (typ) {
            default:
                break;
            case 0:          //放行
            case 4001:
            case 4002:
            case 4003:
                setMsg(RSEQUEST_SUCCESS, resultBean);
                break;
            case 4004:
            case 4005:
            case 4006:
                setMsg(RSEQUEST_FAILE, resultBean);
                break;
            case 5001:       //重试，间隔递增
                // The multiplier grows before the error message is sent, so even the first 5001
                // retry waits 30 s.
                if (retryNumber < 1000) {
                    retryNumber = retryNumber * 10;
                }
                setMsg(RSEQUEST_ERROR, resultBean.toString());
                break;
        }
    }

    /**
     * 区分ams身份，发送给模块跳转
     */
    final void judgeLevel(AmsAuthResultBean resultBean) {
        Log.d(TAG, "judgeLevel ---->" + resultBean.getCode() + resultBean.getMessage());
        // The server code is replaced by one derived from the level. Unknown levels fall into
        // level 0 and give 4004. Level 1 gives 4004 with a window only the first time, then 0
        // while Constant.showFirstLevel stays true. Levels 2 and 3 give 4005 and 4006. Every level
        // except 1 clears the flag.
        switch (resultBean.getLevel()) {
            default:
            case 0:
                Constant.showFirstLevel = false;
                AmsShowErrorWindow.getInstance().init(context, resultBean, true);
                resultBean.setCode(4004);
                break;
            case 1:
                if (Constant.showFirstLevel) {
                    resultBean.setCode(0);
                } else {
                    Constant.showFirstLevel = true;
                    AmsShowErrorWindow.getInstance().init(context, resultBean, true);
                    resultBean.setCode(4004);
                }
                break;
            case 2:
                Constant.showFirstLevel = false;
                AmsShowErrorWindow.getInstance().init(context, resultBean);
                resultBean.setCode(4005);
                break;
            case 3:
                Constant.showFirstLevel = false;
                AmsShowErrorWindow.getInstance().init(context, resultBean);
                resultBean.setCode(4006);
                break;
        }
        // Posted rather than called directly, so the listener runs on a later main-loop turn,
        // after the window setup above.
        mHandler.post(new AmsResultDispatchTask(this, resultBean));
    }


    /**
     * 3秒后处理弹框显示
     */
    public void setShowMsg() {
        // Message 1001 makes the handler call AmsShowErrorWindow.isShow() after 3000 ms.
        mHandler.sendEmptyMessageDelayed(RSEQUEST_ISSHOW, 3000L);
    }

    /**
     * 计算弹框是否弹出
     */
    public boolean isShowDialog() {
        return AmsShowErrorWindow.getInstance().isShowDialog();
    }

    /**
     * 异步都用这
     */
    final void setMsg(int responseCode, Object object) {
        // Called from the HTTP and device-auth callbacks; whichever thread sends it, the message
        // is handled on the main looper by AmsMessageHandler.
        Message message = new Message();
        message.obj = object;
        message.what = responseCode;
        mHandler.sendMessage(message);
    }

    /**
     * 回调给ams处理，发送成功给模块
     */
    final void toSendSuccessMessage(AmsAuthResultBean resultBean) {
        String msg = resultBean.getMessage();
        if (msg == null || msg.equals("")) {
            msg = "code:" + resultBean.getCode();
        }
        if (hashMap.get(keyName) != null) {
            ((AmsAuthLisitener) hashMap.get(keyName)).onSuccess(resultBean.getCode(), msg);
            // Removing the listener means each registration receives at most one callback.
            hashMap.remove(keyName);
        }
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whatever
     * thread sent the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new AmsMessageHandler(this));

}
