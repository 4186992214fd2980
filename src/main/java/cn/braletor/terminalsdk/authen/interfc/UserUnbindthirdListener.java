/*
 * Reports unbinding a third-party account, with code and message for success and error alike.
 */
package cn.braletor.terminalsdk.authen.interfc;

public interface UserUnbindthirdListener {
    void onSuccess(int code, String msg);

    void onError(int code, String msg);
}
