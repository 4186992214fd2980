/*
 * Carries the fields of a sign-in request, with k1 from BaseUserPramts. A nested Srclogininfo
 * object holds login time, ip, terminal id and model, nickname and headimgurl. The six-argument
 * constructor sets channelid, logintype, uniqid, ts and that object, while passwd, mobile and ukey
 * keep their empty-string defaults and sign stays null unless their setters are called.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：用户登录时使用的认证参数
 */
public class UserSigninPramts extends BaseUserPramts {

    private String channelid = "";
    private String uniqid = "";
    private String passwd = "";
    private String mobile = "";
    private String ukey = "";
    private long ts;
    private int logintype;
    /**
     * Stored by reference, so the getter returns the caller's own Srclogininfo object and later
     * edits to it show through; it is null on a no-arg instance.
     */
    private Srclogininfo srclogininfo;
    private String sign;

    public UserSigninPramts(String k1, String channelid,
                            int logintype, String uniqid, long ts, Srclogininfo srclogininfo) {
        // super() loads the default k1 before this class's field initialisers give the String
        // fields ""; the body then overwrites k1, channelid and uniqid, so null arguments replace
        // those defaults.
        super();
        this.k1 = k1;
        this.channelid = channelid;
        this.logintype = logintype;
        this.uniqid = uniqid;
        this.ts = ts;
        this.srclogininfo = srclogininfo;
    }

    /**
     * Keeps the default k1, "" in the String fields that have an initialiser, logintype and ts at
     * 0, and srclogininfo null.
     */
    public UserSigninPramts() {
    }


    public String getChannelid() {
        return channelid;
    }

    public int getLogintype() {
        return logintype;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getSign() {
        return sign;
    }

    public Srclogininfo getSrclogininfo() {
        return srclogininfo;
    }

    public long getTs() {
        return ts;
    }

    public String getUkey() {
        return ukey;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSrclogininfo(Srclogininfo srclogininfo) {
        this.srclogininfo = srclogininfo;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }


    /**
     * Static nested, so instances need no enclosing UserSigninPramts. It has only the
     * five-argument constructor, with no no-arg form, and headimgurl is not a constructor
     * argument: it stays "" until setHeadimgurl is called.
     */
    public static class Srclogininfo {

        /**
         * 头像地址
         */
        private String headimgurl = "";
        private long logints;
        private String loginip;
        private String tid;
        private String tmodel;
        private String nickname;

        public Srclogininfo(long logints, String loginip,
                            String tid, String tmodel, String nickname) {
            // This super() is Object's constructor and does nothing beyond the implicit call.
            super();
            this.logints = logints;
            this.loginip = loginip;
            this.tid = tid;
            this.tmodel = tmodel;
            this.nickname = nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getLoginip() {
            return loginip;
        }

        public long getLogints() {
            return logints;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTid() {
            return tid;
        }

        public String getTmodel() {
            return tmodel;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public void setLoginip(String loginip) {
            this.loginip = loginip;
        }

        public void setLogints(long logints) {
            this.logints = logints;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTmodel(String tmodel) {
            this.tmodel = tmodel;
        }
    }
}
