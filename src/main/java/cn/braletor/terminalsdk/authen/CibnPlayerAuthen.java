/*
 * Runs the playback-authorization check. getPlayerAuthen builds the request address from the
 * parameters and fires an asynchronous GET through the shared HttpRequest singleton, passing a
 * PlayerAuthenCallback that holds this instance and the listener. The package-private setOnSuccess
 * and setOnError turn the callback's outcome into one listener.onSuccess call with a code and a
 * message.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.PlayerAuthenListener;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.pramts.PlayerAuthenPramts;
import io.sentry.android.core.SentryLogcatAdapter;

public class CibnPlayerAuthen {
    static final String TAG = CibnPlayerAuthen.class.getName();

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile CibnPlayerAuthen cibnPlayerAuthen;

    public static CibnPlayerAuthen getInstance() {
        if (cibnPlayerAuthen == null) {
            synchronized (CibnPlayerAuthen.class) {
                if (cibnPlayerAuthen == null) {
                    cibnPlayerAuthen = new CibnPlayerAuthen();
                }
            }
        }
        return cibnPlayerAuthen;
    }

    /**
     * 方法名：  setOnError()
     * 输入参数： 错误码
     * 返回参数： 无
     * 功能： 获取播放鉴权失败结果
     */
    final void setOnError(PlayerAuthenListener listener, int error, String message) {
        // Forwards the code and message unchanged through onSuccess, the only listener method this
        // class calls.
        if (listener == null) return;
        listener.onSuccess(error, message);
    }

    /**
     * 方法名：  setOnSuccess()
     * 输入参数： 错误码
     * 返回参数： 无
     * 功能： 获取播放鉴权成功结果
     */
    final void setOnSuccess(PlayerAuthenListener listener, int error) {
        if (listener == null) return;
        // A raw value of 0 is reported as code 1 with a not-passed message; any other value, for
        // example 200, is reported as code 0 with a passed message.
        if (error == 0) {
            listener.onSuccess(1, "鉴权不通过！ ");
        } else {
            listener.onSuccess(0, "鉴权通过！ ");
        }
    }

    /**
     * 方法名：  getPlayerAuthen()
     * 输入参数： PlayerAuthenPramts 请求接口参数
     * 返回参数： 无
     * 功能： 异步直接获取播放鉴权结果
     */
    public void getPlayerAuthen(PlayerAuthenPramts pramts, PlayerAuthenListener listener) {
        // A null parameter object is reported as a pass with code 0 and no request is sent; if the
        // listener is also null, the problem is only logged.
        if (pramts == null) {
            if (listener != null) {
                listener.onSuccess(0, "鉴权通过！pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        String url = PUAuthenBaseUrl.getPlayerAuthenUrl(pramts);
        HttpRequest.getInstance().excute("requestEpgByGet", url, 0, new PlayerAuthenCallback(this, listener));

    }
}
