/*
 * Receives the authorization HTTP response for AmsClient and either reports an error or hands the
 * body to distinguishAuthCode.
 */
package cn.braletor.terminalsdk.ams;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.base.jni.HttpResponseListener;
import cn.braletor.terminalsdk.base.utils.Lg;

/**
 * @Description AmsHttpResponseListener
 */
final class AmsHttpResponseListener implements HttpResponseListener {

    final AmsClient client;

    public AmsHttpResponseListener(AmsClient client) {
        this.client = client;
    }

    @Override
    public final void onError(String error) {
        Lg.d(AmsClient.TAG, "comcaAmsAuth onError ----->" + (error == null ? "" : error));
        // A null error is passed on as null, and the error case then substitutes its default text.
        client.setMsg(1000, error);
    }

    @Override
    public final void onSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            Lg.d(AmsClient.TAG, "comcaAmsAuth onSucess --> response is null or empty !!!");
            // An empty body is treated as an error and goes through the same retry path as
            // onError.
            client.setMsg(1000, "null");
            return;
        }
        Log.d(AmsClient.TAG, "comcaAmsAuth onSuccess --> " + response);

        if (client.delayedTime > 0) {
            // With a delay set, parsing happens on the main handler after delayedTime ms;
            // otherwise it happens at once on the callback thread.
            client.mHandler.postDelayed(new DelayedAuthResponseTask(this, response), client.delayedTime);
        } else {
            client.distinguishAuthCode(response);
        }
    }
}
