/*
 * Reports a registration: a UserRegisterBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserRegisterBean;

public interface UserRegisterListener {
    void onSuccess(int code, UserRegisterBean bean);

    void onError(int code, String msg);
}
