/*
 * Carries the fields for requesting a pre-order number: channel, terminal, order, user and product
 * identifiers, product type, fee and fee type, order time, a token, a timestamp and a sign, plus
 * the inherited k1. Its fields are those of UserOrdersyncPramts minus the payment type and status,
 * trade number, rights fields and uni_pid. As there, the channel lives in chnid and the full
 * constructor sets everything but sign, which comes from setSign.
 */
package cn.braletor.terminalsdk.bean.pramts;

/**
 * 说明：获取预订单号时使用的认证参数
 */
public class UserPreorderPramts extends BaseUserPramts {


    /**
     * Filled from the constructor's channelId argument.
     */
    private String chnid;
    private String ordertime;
    private String orderid;
    private String uid;
    private String uuid;
    private String tid;
    private String pid;
    private String pname;
    /**
     * Held as an int with no range check here.
     */
    private int payfee;
    private String token;
    private long ts;
    private String sign;
    private int ptype;
    private int feetype;

    /**
     * The camel-case arguments payFee and orderTime map to the fields payfee and ordertime. ptype
     * and payFee are adjacent ints and feetype follows orderTime, so a misplaced int still
     * compiles. The default k1 loaded by super() is replaced by the argument.
     */
    public UserPreorderPramts(String k1, String channelId, String tid,
                              String orderid, String uuid,
                              String uid, String pid, String pname,
                              int ptype, int payFee, String orderTime,
                              int feetype, long ts, String token) {
        this.k1 = k1;
        this.chnid = channelId;
        this.tid = tid;
        this.orderid = orderid;
        this.uuid = uuid;
        this.uid = uid;
        this.pid = pid;
        this.pname = pname;
        this.ptype = ptype;
        this.payfee = payFee;
        this.ordertime = orderTime;
        this.feetype = feetype;
        this.ts = ts;
        this.token = token;
    }

    /**
     * Keeps the default k1 with all other fields null or 0.
     */
    public UserPreorderPramts() {
    }

    public String getChnid() {
        return chnid;
    }

    public int getFeetype() {
        return feetype;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public int getPayfee() {
        return payfee;
    }

    public String getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public int getPtype() {
        return ptype;
    }

    public String getSign() {
        return sign;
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

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChnid(String chnid) {
        this.chnid = chnid;
    }

    public void setFeetype(int feetype) {
        this.feetype = feetype;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public void setPayfee(int payfee) {
        this.payfee = payfee;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
