/*
 * Handles the result of the app-parameter request started by SystemConfig.getAppParameter. A
 * non-empty body is parsed with fastjson into AppParameterBean and handed to
 * PUAuthenBaseUrl.addAuthenUrl. Empty bodies, parse exceptions, null results and network errors
 * are each reported through SystemConfig.setOnError, which only logs.
 */
package cn.braletor.terminalsdk.base.config;

import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.bean.AppParameterBean;
import cn.braletor.terminalsdk.https.BaseException;
import cn.braletor.terminalsdk.https.HttpsResponseListener;

import com.alibaba.fastjson.JSON;

final class AppParameterListener implements HttpsResponseListener {

    @Override
    public void onSuccess(String url, String response) {
        Log.d("SystemConfig", "appParameter-----response----->>" + response);
        if (TextUtils.isEmpty(response)) {
            SystemConfig.setOnError("response is null");
        } else {
            AppParameterBean parameterBean = null;
            // The return after a parse failure stops the null-bean branch from logging a second
            // error.
            try {
                parameterBean = JSON.parseObject(response, AppParameterBean.class);
            } catch (Exception e) {
                SystemConfig.setOnError("appParameter 解析失败 !");
                return;
            }
            if (parameterBean == null) {
                SystemConfig.setOnError("appParameter is null");
            } else {
                PUAuthenBaseUrl.addAuthenUrl(parameterBean);
            }
        }
    }

    @Override
    public void onError(String url, BaseException e) {
        SystemConfig.setOnError("网络请求失败！ " + e.getError());
    }
}
