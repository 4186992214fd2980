/*
 * Reports an order sync: a UserOrdersyncBean on success, code and message on error.
 */
package cn.braletor.terminalsdk.authen.interfc;

import cn.braletor.terminalsdk.bean.UserOrdersyncBean;

public interface UserOrdersyncListener {
    void onSuccess(int code, UserOrdersyncBean bean);

    void onError(int code, String msg);
}
