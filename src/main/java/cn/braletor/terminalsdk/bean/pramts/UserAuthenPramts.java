/*
 * Carries the fields for a user authentication request (channelid, uuid, uniqid, an int datatype,
 * a timestamp and a sign, plus the inherited k1), and only sign is left for a setter after the
 * six-argument constructor.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：用户认证时使用的认证参数
 */
public class UserAuthenPramts extends BaseUserPramts {


    private String channelid;
    private String uuid;
    private String uniqid;
    private int datatype;
    private long ts;
    private String sign;

    /**
     * Argument order is k1, datatype, channelid, uniqid, uuid, ts; uniqid and uuid are both
     * Strings, so swapping them still compiles. The default k1 from super() is replaced by the
     * argument.
     */
    public UserAuthenPramts(String k1, int datatype, String channelid,
                            String uniqid, String uuid, long ts) {
        this.k1 = k1;
        this.datatype = datatype;
        this.channelid = channelid;
        this.uniqid = uniqid;
        this.uuid = uuid;
        this.ts = ts;
    }

    /**
     * The no-arg form leaves datatype and ts at 0, the strings null and k1 at its default.
     */
    public UserAuthenPramts() {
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
