/*
 * Reports a sign-out: a UserSignoutBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserSignoutBean;

public interface UserSignoutListener {
    void onSuccess(int code, UserSignoutBean bean);

    void onError(int code, String msg);
}
