/*
 * Carries the fields of a sign-off request (channelid, uniqid, uuid, an accesstoken, an int
 * datatype, a timestamp and a sign, plus the inherited k1), and the constructor fills all but
 * sign, which stays null until setSign.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：用户退出登录时使用的认证参数
 */
public class UserSignoffPramts extends BaseUserPramts {

    private String channelid;
    private String uniqid;
    private long ts;
    private String uuid;
    private String accesstoken;
    private String sign;
    private int datatype;

    /**
     * Argument order is k1, datatype, chnid, accesstoken, uniqid, uuid, ts; chnid goes into
     * channelid, and the default k1 from super() is replaced by the argument.
     */
    public UserSignoffPramts(String k1, int datatype, String chnid,
                             String accesstoken, String uniqid, String uuid, long ts) {
        this.k1 = k1;
        this.datatype = datatype;
        this.channelid = chnid;
        this.accesstoken = accesstoken;
        this.uniqid = uniqid;
        this.uuid = uuid;
        this.ts = ts;
    }

    /**
     * All fields except k1 start null or 0.
     */
    public UserSignoffPramts() {
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getChannelid() {
        return channelid;
    }

    public int getDatatype() {
        return datatype;
    }

    public String getSign() {
        return sign;
    }

    public long getTs() {
        return ts;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
