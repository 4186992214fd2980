/*
 * Main-thread dispatcher for AmsClient messages. Message 2002 starts the HTTP request, 2000
 * delivers a success callback, 2001 decides whether a failure code applies to this device, 1000
 * reports an error and schedules a limited retry, and 1001 triggers the error-window check. The
 * listener stored in client.hashMap is called at most once and then removed. handleMessage always
 * returns false, which lets the Handler also run its own handleMessage.
 */
package cn.braletor.terminalsdk.ams;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.braletor.terminalsdk.ams.wigdets.AmsShowErrorWindow;
import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;
import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

/**
 * @Description AmsMessageHandler
 */
final class AmsMessageHandler implements Handler.Callback {

    final AmsClient client;

    public AmsMessageHandler(AmsClient client) {
        this.client = client;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message == null) return false;
        switch (message.what) {
            case 1001:
                AmsShowErrorWindow.getInstance().isShow();
                break;
            case 2002:
                client.amsAuth();
                break;
            case 2000:
                // A null obj becomes a pass with code 0 and message "0".
                AmsAuthResultBean ams = null;
                if (message.obj != null) {
                    ams = (AmsAuthResultBean) message.obj;
                } else {
                    ams = new AmsAuthResultBean();
                    ams.setCode(0);
                    ams.setLevel(0);
                    ams.setMessage("0");
                }
                Lg.d(AmsClient.TAG, "responseCode ---->>>>" + ams.getCode());
                String msg = ams.getMessage();
                if (msg == null || msg.equals("")) {
                    msg = "code:" + ams.getCode();
                }
                if (client.hashMap.get(client.keyName) != null) {
                    ((AmsAuthLisitener) client.hashMap.get(client.keyName)).onSuccess(ams.getCode(), msg);
                    client.hashMap.remove(client.keyName);
                }
                break;
            case 2001:
                if (message.obj != null) {
                    ams = (AmsAuthResultBean) message.obj;
                } else {
                    ams = new AmsAuthResultBean();
                    ams.setCode(0);
                    ams.setLevel(0);
                    ams.setMessage("0");
                }
                Lg.d(AmsClient.TAG, "ChannelCode ------>" + ams.getChannelCode());
                Lg.d(AmsClient.TAG, "Version ------>" + ams.getVersion());
                // The failure applies only if the value stored under cibnkey1024 and
                // Constant.getVersionName() match the lists. When both lists are present, both
                // must match; otherwise the code is reset to 0 and sent as success. Example:
                // channels [A] and versions [1.0], with local values A and 2.0, give i=1 and j=0,
                // so the result passes.
                if (ams.getChannelCode() != null && ams.getChannelCode().size() > 0 && ams.getVersion() != null && ams.getVersion().size() > 0) {
                    int i = 0;
                    int j = 0;
                    for (String s : ams.getChannelCode()) {
                        String chnnelStr = SharePrefUtils.getString("cibnkey1024", "");
                        Log.d(AmsClient.TAG, "chnnelStr ------>" + chnnelStr);
                        Log.d(AmsClient.TAG, "getChannelCode ------>" + s);
                        if (s.equals(chnnelStr)) {
                            i = 1;
                        }
                    }
                    for (String s : ams.getVersion()) {
                        Log.d(AmsClient.TAG, "getVersionName ------>" + Constant.getVersionName());
                        Log.d(AmsClient.TAG, "s ------>" + s);
                        if (s.equals(Constant.getVersionName())) {
                            j = 1;
                        }
                    }
                    Lg.d(AmsClient.TAG, "i ------>" + i + "--------j----------->" + j);
                    if (i == 1 && j == 1) {
                        client.judgeLevel(ams);
                    } else {
                        ams.setCode(0);
                        client.setMsg(2000, ams);
                    }
                } else if (ams.getVersion() != null && ams.getVersion().size() > 0) {
                    int j = 0;
                    for (String s : ams.getVersion()) {
                        Log.d(AmsClient.TAG, "getVersionName ------>" + Constant.getVersionName());
                        Log.d(AmsClient.TAG, "s ------>" + s);
                        if (s.equals(Constant.getVersionName())) {
                            j = 1;
                        }
                    }
                    Lg.d(AmsClient.TAG, "i ------>" + j);
                    if (j == 0) {
                        ams.setCode(0);
                        client.setMsg(2000, ams);
                    } else {
                        client.judgeLevel(ams);
                    }
                } else if (ams.getChannelCode() != null && ams.getChannelCode().size() > 0) {
                    int i = 0;
                    for (String s : ams.getChannelCode()) {
                        String chnnelStr = SharePrefUtils.getString("cibnkey1024", "");
                        Log.d(AmsClient.TAG, "chnnelStr ------>" + chnnelStr);
                        Log.d(AmsClient.TAG, "getChannelCode ------>" + s);
                        if (s.equals(chnnelStr)) {
                            i = 1;
                        }
                    }
                    Lg.d(AmsClient.TAG, "i ------>" + i);
                    if (i == 0) {
                        client.setMsg(2000, ams);
                    } else {
                        client.judgeLevel(ams);
                    }
                } else {
                    // With neither list, the failure applies to every device.
                    client.judgeLevel(ams);
                }
                break;
            case 1000:
                Object obj = message.obj;
                String result = null;
                // A non-String obj fails the cast and falls back to the default text below.
                if (obj != null) {
                    try {
                        result = (String) obj;
                    } catch (Throwable throwable) {
                        result = null;
                    }
                }
                if (result == null) {
                    result = " AmsAuth is error";
                }
                // requestNumber is never reset here, so each client retries at most twice in
                // total. The delay is 3000 ms times retryNumber, for example 3 s after a network
                // error or 30 s after the first 5001.
                if (client.requestNumber < 2) {
                    client.mHandler.postDelayed(new AmsRetryTask(this), 3000 * client.retryNumber);
                    client.requestNumber++;
                }
                Lg.d(AmsClient.TAG, "error ---->>>>" + result);
                // The listener is removed even though a retry may be pending, so the retried
                // result reaches a listener only if setAuthLisitener registers one again.
                if (client.hashMap.get(client.keyName) != null) {
                    ((AmsAuthLisitener) client.hashMap.get(client.keyName)).onError(result);
                    client.hashMap.remove(client.keyName);
                }
                break;
        }
        return false;
    }
}
