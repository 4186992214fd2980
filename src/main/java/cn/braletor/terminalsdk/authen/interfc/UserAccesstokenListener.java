/*
 * Reports an access-token request: a UserAccesstokenBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserAccesstokenBean;

public interface UserAccesstokenListener {
    void onSuccess(int code, UserAccesstokenBean bean);

    void onError(int code, String msg);
}
