/*
 * Carries channelid, the current accesstoken and refreshtoken, a timestamp and a sign for an
 * accesstoken refresh request, with k1 from BaseUserPramts, and the full constructor leaves only
 * sign for its setter.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：刷新 accesstoken 时使用的认证参数
 */
public class UserAccesstokenPramts extends BaseUserPramts {

    private String channelid;
    private String accesstoken;
    private String refreshtoken;
    private long ts;
    private String sign;

    /**
     * super() loads the default k1 before this body overwrites it with the argument, null
     * included.
     */
    public UserAccesstokenPramts(String k1, String channelid,
                                 String accesstoken, String refreshtoken, long ts) {
        this.k1 = k1;
        this.channelid = channelid;
        this.accesstoken = accesstoken;
        this.refreshtoken = refreshtoken;
        this.ts = ts;
    }

    /**
     * The no-arg form keeps the default k1 and leaves the other fields null, with ts 0.
     */
    public UserAccesstokenPramts() {
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getRefreshtoken() {
        return refreshtoken;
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

    public void setRefreshtoken(String refreshtoken) {
        this.refreshtoken = refreshtoken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
