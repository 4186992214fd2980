/*
 * Reports a sign-in: a UserSigninBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserSigninBean;

public interface UserSigninListener {
    void onSuccess(int code, UserSigninBean bean);

    void onError(int code, String msg);
}
