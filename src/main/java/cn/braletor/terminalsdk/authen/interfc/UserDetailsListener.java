/*
 * Reports a user-details request: a UserDetailsBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserDetailsBean;

public interface UserDetailsListener {
    void onSuccess(int code, UserDetailsBean bean);

    void onError(int code, String msg);
}
