/*
 * Plain holder for the authorisation answer; unlike the other user responses it does not extend
 * UserResponseBean and carries no data object.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * User authorisation response: errcode (403100 and 403200 are denials) and msg.
 */
public class UserAuthenBean implements Serializable {
    private int errcode;
    private String msg;

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
