/*
 * Holds the settings as plain fields, each with a getter and setter and no checks or defaults of
 * its own. An unset String stays null and an unset long stays 0. Callers fill it in before it is
 * turned into JSON; the class itself never reads or changes its values.
 */
package cn.braletor.terminalsdk.base.config;

/**
 * The settings CibnBase.init hands to the native side (as JSON) in JNIInterface.InitJNI.
 */
public class JNIConfig {
    /**
     * One of the two long fields, with availsize; both stay 0 when not set.
     */
    private long promusChnid;
    private String vercode;
    /**
     * Kept exactly as given, like sldbpath; nothing here checks that the path exists or is
     * writable.
     */
    private String cachepath;
    private String sldbpath;
    private long availsize;
    private String devId;
    private String chnId;
    private String mac;
    private String mac2;
    private String appId;
    private String projId;
    /**
     * Stored as a plain string, like chatmsg_method_name; nothing here checks its form.
     */
    private String callback_class_path;
    private String chatmsg_method_name;

    public long getPromusChnid() {
        return promusChnid;
    }

    public void setPromusChnid(long promusChnid) {
        this.promusChnid = promusChnid;
    }

    public String getVercode() {
        return vercode;
    }

    public void setVercode(String vercode) {
        this.vercode = vercode;
    }

    public String getCachepath() {
        return cachepath;
    }

    public void setCachepath(String cachepath) {
        this.cachepath = cachepath;
    }

    public String getSldbpath() {
        return sldbpath;
    }

    public void setSldbpath(String sldbpath) {
        this.sldbpath = sldbpath;
    }

    public long getAvailsize() {
        return availsize;
    }

    public void setAvailsize(long availsize) {
        this.availsize = availsize;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getChnId() {
        return chnId;
    }

    public void setChnId(String chnId) {
        this.chnId = chnId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac2() {
        return mac2;
    }

    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProjId() {
        return projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public String getCallback_class_path() {
        return callback_class_path;
    }

    public void setCallback_class_path(String callback_class_path) {
        this.callback_class_path = callback_class_path;
    }

    public String getChatmsg_method_name() {
        return chatmsg_method_name;
    }

    public void setChatmsg_method_name(String chatmsg_method_name) {
        this.chatmsg_method_name = chatmsg_method_name;
    }
}
