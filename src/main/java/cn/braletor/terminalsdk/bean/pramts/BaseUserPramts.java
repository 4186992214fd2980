/*
 * Base bean holding k1 for the request-parameter classes; its constructor fills k1 from
 * PUAuthenBaseUrl.getK1New(), and every subclass runs it through its implicit or explicit super()
 * call.
 */
package cn.braletor.terminalsdk.bean.pramts;

import android.text.TextUtils;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;

import java.io.Serializable;

/**
 * 说明：认证参数的基类，k1 为空时取默认值
 */
public class BaseUserPramts implements Serializable {

    public String k1;

    public BaseUserPramts() {
        // k1 has no initializer and no subclass code has run yet, so it is still null here; this
        // guard never returns and the default is fetched on each construction.
        if (!TextUtils.isEmpty(k1))return;
        k1 = PUAuthenBaseUrl.getK1New();
    }

    public String getK1() {
        return k1;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }
}
