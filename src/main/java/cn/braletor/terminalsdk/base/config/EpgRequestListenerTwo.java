/*
 * Callback for the second requestEpgByGet call in SystemConfig.getTID, receiving either the
 * response body or an error string.
 */
package cn.braletor.terminalsdk.base.config;

import android.text.TextUtils;

import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

final class EpgRequestListenerTwo implements HttpResponseListener {
    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
          }
    }

    @Override
    public void onError(String error) {

    }
}
