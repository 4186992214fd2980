/*
 * Reports a pre-order request: a UserPreorderBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserPreorderBean;

public interface UserPreorderListener {
    void onSuccess(int code, UserPreorderBean bean);

    void onError(int code, String msg);
}
