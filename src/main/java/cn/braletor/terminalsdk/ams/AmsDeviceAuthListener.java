/*
 * Turns the device-authorization result into AmsClient messages. Success starts the HTTP
 * authorization on the main thread; failure restarts device authorization and reports a pass.
 */
package cn.braletor.terminalsdk.ams;

import android.util.Log;

import cn.braletor.terminalsdk.bean.AmsAuthResultBean;
import cn.braletor.terminalsdk.tms.DeviceAuthMethod;

/**
 * @Description AmsDeviceAuthListener
 */
final class AmsDeviceAuthListener implements DeviceAuthMethod.DeviceAuthCallback {

    final AmsClient client;

    public AmsDeviceAuthListener(AmsClient client) {
        this.client = client;
    }

    @Override
    public final void authError(String msg) {
        //获取设备信息失败 重新获取
        DeviceAuthMethod.getInstance().deviceAuthRun();

        // Sends code 0 as message 2000, so the listener gets onSuccess while device authorization
        // is retried.
        AmsAuthResultBean errorResult = new AmsAuthResultBean();
        errorResult.setCode(0);
        client.setMsg(2000, errorResult);
    }

    @Override
    public final void authSuccess(String sessionid, String postContent) {
        Log.d(AmsClient.TAG, "comcaAmsAuth----response>>>>");
        client.mHandler.sendEmptyMessage(2002);
    }
}
