/*
 * Serializable data holder with a getter and setter for each field, so JSON mappers and callers
 * can fill and read it.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * AMS licence answer: code, message for the window, level of the window, and the versions and
 * channels the answer applies to.
 */
public class AmsAuthResultBean implements Serializable {
    private int code;
    private String message;
    private int level;
    private List<String> version;
    private List<String> channelCode;

    public AmsAuthResultBean() {
    }

    /**
     * Copy constructor: code, message and level are copied, but version and channelCode stay the
     * same list objects as in other, so a change made to a list through one bean shows in both. A
     * null other throws NullPointerException.
     */
    public AmsAuthResultBean(AmsAuthResultBean other) {
        this.code = other.code;
        this.message = other.message;
        this.level = other.level;
        this.version = other.version;
        this.channelCode = other.channelCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<String> getVersion() {
        return version;
    }

    public void setVersion(List<String> version) {
        this.version = version;
    }

    public List<String> getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(List<String> channelCode) {
        this.channelCode = channelCode;
    }

    @Override
    public String toString() {
        // The lists print through their own toString, and a null list prints as "null".
        return "AmsAuthResultBean{code=" + code + ", message='" + message + "', level=" + level
                + ", version=" + version + ", channelCode=" + channelCode + "}";
    }
}
