/*
 * Reports a sign-off: a UserSignoffBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserSignoffBean;

public interface UserSignoffListener {
    void onSuccess(int code, UserSignoffBean bean);

    void onError(int code, String msg);
}
