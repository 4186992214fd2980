/*
 * Declares the single success callback of player authentication, with code and message.
 */
package cn.braletor.terminalsdk.authen.interfc;

public interface PlayerAuthenListener {
    void onSuccess(int code, String msg);
}
