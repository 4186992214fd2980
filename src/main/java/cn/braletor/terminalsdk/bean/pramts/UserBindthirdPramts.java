/*
 * Carries the fields for binding a third-party account: identifiers, the third-party nickname and
 * headimgurl, subuuid, datatype, a timestamp and a sign. Unlike the sibling beans it does not
 * extend BaseUserPramts. It therefore keeps its own private k1, gets no default k1 and does not
 * implement Serializable.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：绑定第三方平台时使用的认证参数
 */
public class UserBindthirdPramts {

    /**
     * Stays null unless passed to the constructor or set through setK1; no default is loaded for
     * this class.
     */
    private String k1;
    private String channelid;
    private String uniqid;
    private String uuid;
    private int datatype;
    private String nickname;
    private String headimgurl;
    private String subuuid;
    private long ts;
    private String sign;

    /**
     * Takes uuid before uniqid, the reverse of UserAuthenPramts, so callers moving between the two
     * must not reuse the argument order; sign is not set here.
     */
    public UserBindthirdPramts(String k1, int datatype,
                               String channelid, String uuid, String uniqid,
                               String nickname, String headimgurl, String subuuid, long ts) {
        this.k1 = k1;
        this.datatype = datatype;
        this.channelid = channelid;
        this.uuid = uuid;
        this.uniqid = uniqid;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
        this.subuuid = subuuid;
        this.ts = ts;
    }

    /**
     * Every field keeps its Java default: strings null, datatype and ts 0.
     */
    public UserBindthirdPramts() {
    }

    public String getChannelid() {
        return channelid;
    }

    public int getDatatype() {
        return datatype;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getK1() {
        return k1;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSign() {
        return sign;
    }

    public String getSubuuid() {
        return subuuid;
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

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSubuuid(String subuuid) {
        this.subuuid = subuuid;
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
