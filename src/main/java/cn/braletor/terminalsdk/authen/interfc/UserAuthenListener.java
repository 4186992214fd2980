/*
 * Declares only a success callback, with code and message, for user authentication.
 */
package cn.braletor.terminalsdk.authen.interfc;

public interface UserAuthenListener {
    void onSuccess(int code, String msg);
}
