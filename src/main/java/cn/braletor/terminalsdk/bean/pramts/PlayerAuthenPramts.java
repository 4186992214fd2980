/*
 * Holds the fields sent for a playback authentication request, with k1 inherited from
 * BaseUserPramts. The seven-argument constructor fills k1, channelid, tid, uuid, mediacode, ts and
 * termtype. The token, deviceid, uni_pid, uni_product_pkgid and sign fields are left null until
 * their setters are called.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：播放验证时使用的认证参数
 */
public class PlayerAuthenPramts extends BaseUserPramts {

    private String channelid;
    private String tid;
    private String uuid;
    private String token;
    private String deviceid;
    private String mediacode;
    private long ts;
    private String termtype;
    private String uni_pid;
    private String uni_product_pkgid;
    private String sign;

    /**
     * The implicit super() first loads the default k1, then this body replaces it with the
     * argument, so passing null clears it. The chnid argument is stored as channelid.
     */
    public PlayerAuthenPramts(String k1, String chnid, String tid, String uuid, String mediacode,
                              long ts, String termtype) {
        this.k1 = k1;
        this.channelid = chnid;
        this.tid = tid;
        this.uuid = uuid;
        this.mediacode = mediacode;
        this.ts = ts;
        this.termtype = termtype;
    }

    /**
     * Leaves every field of this class at its Java default (null strings, ts 0) while k1 keeps the
     * default from BaseUserPramts; fields are then filled by setters.
     */
    public PlayerAuthenPramts() {
    }

    public String getChannelid() {
        return channelid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getMediacode() {
        return mediacode;
    }

    public String getSign() {
        return sign;
    }

    public String getTermtype() {
        return termtype;
    }

    public String getTid() {
        return tid;
    }

    public String getToken() {
        return token;
    }

    public long getTs() {
        return ts;
    }

    public String getUni_pid() {
        return uni_pid;
    }

    public String getUni_product_pkgid() {
        return uni_product_pkgid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setMediacode(String mediacode) {
        this.mediacode = mediacode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTermtype(String termtype) {
        this.termtype = termtype;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUni_pid(String uni_pid) {
        this.uni_pid = uni_pid;
    }

    public void setUni_product_pkgid(String pkgid) {
        uni_product_pkgid = pkgid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
