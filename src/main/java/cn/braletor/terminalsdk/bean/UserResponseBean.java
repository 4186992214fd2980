/*
 * Abstract base of the user-service responses: errcode, msg, and a fastjson JSONObject that keeps
 * each call's data untyped. The subclasses add nothing. toString uses getClass().getSimpleName(),
 * so a UserSigninBean prints as UserSigninBean{errcode=..., msg='...', data=...}.
 */
package cn.braletor.terminalsdk.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A user-service response: errcode and msg describe the result, data holds what the server sent.
 * Each call's response bean is one of these under its own name.
 */
public abstract class UserResponseBean implements Serializable {
    private int errcode;
    private String msg;
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errcode=" + errcode + ", msg='" + msg + "', data=" + data + "}";
    }
}
