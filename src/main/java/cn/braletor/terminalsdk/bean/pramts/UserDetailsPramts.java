/*
 * Carries channelid, an accesstoken, a timestamp and a sign for fetching user details, with k1
 * from BaseUserPramts.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：获取用户基本信息时使用的认证参数
 */
public class UserDetailsPramts extends BaseUserPramts {

    private String channelid;
    private String accesstoken;
    private long ts;
    private String sign;

    /**
     * The default k1 from super() is replaced by the argument; sign is not set and stays null
     * until setSign.
     */
    public UserDetailsPramts(String k1, String channelid, String accesstoken, long ts) {
        this.k1 = k1;
        this.channelid = channelid;
        this.accesstoken = accesstoken;
        this.ts = ts;
    }

    /**
     * Leaves k1 at its default and every other field at null or 0.
     */
    public UserDetailsPramts() {
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getSign() {
        return sign;
    }

    public long getTs() {
        return ts;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
