/*
 * Carries the fields of a registration request, with k1 from BaseUserPramts. Every String field
 * except sign starts as an empty string, so getters on a no-arg instance return "" rather than
 * null. The seven-argument constructor overwrites channelid, uniqid, mobile, email and uname with
 * whatever it is given, null included, while gender, regtype, passwd, nickname, headimgurl and
 * sign are only reachable through setters.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：注册时使用的认证参数
 */
public class UserRegisterPramts extends BaseUserPramts {

    private String channelid = "";
    private String uniqid = "";
    private String mobile = "";
    private String email = "";
    private String uname ="";
    private long ts;
    private int gender;
    private String passwd = "";
    private String nickname = "";
    private String headimgurl = "";
    private int regtype;
    /**
     * The only String field without an empty-string default; it is null until setSign.
     */
    private String sign;

    public UserRegisterPramts(String mK1, String channelId,
                              String uniqid, String mobile,
                              String email, String uname, long ts) {
        // Does the same as the implicit call: it loads the default k1 before this class's field
        // initialisers run, and the next line replaces it.
        super();
        this.k1 = mK1;
        this.channelid = channelId;
        this.uniqid = uniqid;
        this.mobile = mobile;
        this.email = email;
        this.uname = uname;
        this.ts = ts;
    }

    /**
     * Leaves k1 at its default, the String fields other than sign at "", and gender, regtype and
     * ts at 0.
     */
    public UserRegisterPramts() {
    }


    public String getChannelid() {
        return channelid;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPasswd() {
        return passwd;
    }

    public int getRegtype() {
        return regtype;
    }

    public String getSign() {
        return sign;
    }

    public long getTs() {
        return ts;
    }

    public String getUname() {
        return uname;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setRegtype(int regtype) {
        this.regtype = regtype;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }
}
