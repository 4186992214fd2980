/*
 * Carries the fields of an order sync request: channel, terminal and user identifiers, product and
 * payment data, order time, the granted rights with their start and end times, plus a timestamp, a
 * sign and the inherited k1. As in UserPreorderPramts, the channel is held in chnid, while most
 * other beans in this package use channelid. The 21-argument constructor sets most fields
 * positionally and leaves the rest for setters.
 */
package cn.braletor.terminalsdk.bean.pramts;

import java.util.List;

/**
 * 说明：同步订单时使用的认证参数
 */
public class UserOrdersyncPramts extends BaseUserPramts {

    /**
     * Filled from the constructor's channelid argument; the getter and setter keep the chnid name.
     */
    private String chnid;
    private String tid;
    private String orderid;
    private String uuid;
    private String uid;
    private String pid;
    private String pname;
    /**
     * Held as an int, so fractional amounts cannot be stored; no range check is made here.
     */
    private int payfee;
    private String ordertime;
    private int feetype;
    /**
     * Raw List with no element type, so nothing here checks what it contains; the constructor and
     * setter keep the caller's list reference and the getter returns that same list, so later
     * changes to it show through.
     */
    private List order_rights;
    private String token;
    /**
     * tradeno, paystatus and right_duration are not constructor arguments, so they stay null or 0
     * unless their setters are called.
     */
    private String tradeno;
    private int paystatus;
    private int ptype;
    private int right_duration;
    private String right_id;
    private String right_name;
    private String paytype;
    /**
     * rightstarttime and rightendtime are plain Strings; no format is checked or parsed here.
     */
    private String rightstarttime;
    private String rightendtime;
    /**
     * Stored as given; the no-arg constructor leaves it at 0.
     */
    private long ts;
    private String sign;
    private String uni_pid;

    /**
     * Positional order differs from field order: uni_pid comes right after uid, ptype before
     * payfee, and ts sits between feetype and order_rights, so same-typed neighbours (the int
     * ptype, payfee and feetype, or the many String ids) can be swapped without a compile error.
     * super() first loads the default k1, which the k1 argument then replaces, even with null.
     */
    public UserOrdersyncPramts(String k1, String channelid,
                               String tid, String orderid, String uuid,
                               String uid, String uni_pid, String pid,
                               String pname, int ptype, int payfee, String paytype,
                               String ordertime, int feetype, long ts, List order_rights,
                               String right_id, String right_name,
                               String rightstarttime,
                               String rightendtime, String token) {
        this.k1 = k1;
        this.chnid = channelid;
        this.tid = tid;
        this.orderid = orderid;
        this.uuid = uuid;
        this.uid = uid;
        this.uni_pid = uni_pid;
        this.pid = pid;
        this.pname = pname;
        this.ptype = ptype;
        this.payfee = payfee;
        this.paytype = paytype;
        this.ordertime = ordertime;
        this.feetype = feetype;
        this.ts = ts;
        this.order_rights = order_rights;
        this.right_id = right_id;
        this.right_name = right_name;
        this.rightstarttime = rightstarttime;
        this.rightendtime = rightendtime;
        this.token = token;
    }

    /**
     * Keeps the default k1; every other field is null or 0 until set.
     */
    public UserOrdersyncPramts() {
    }

    public String getChnid() {
        return chnid;
    }

    public int getFeetype() {
        return feetype;
    }

    public List getOrder_rights() {
        return order_rights;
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

    public int getPaystatus() {
        return paystatus;
    }

    public String getPaytype() {
        return paytype;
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

    public int getRight_duration() {
        return right_duration;
    }

    public String getRight_id() {
        return right_id;
    }

    public String getRight_name() {
        return right_name;
    }

    public String getRightendtime() {
        return rightendtime;
    }

    public String getRightstarttime() {
        return rightstarttime;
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

    public String getTradeno() {
        return tradeno;
    }

    public long getTs() {
        return ts;
    }

    public String getUid() {
        return uid;
    }

    public String getUni_pid() {
        return uni_pid;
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

    public void setOrder_rights(List order_rights) {
        this.order_rights = order_rights;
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

    public void setPaystatus(int paystatus) {
        this.paystatus = paystatus;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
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

    public void setRight_duration(int right_duration) {
        this.right_duration = right_duration;
    }

    public void setRight_id(String right_id) {
        this.right_id = right_id;
    }

    public void setRight_name(String right_name) {
        this.right_name = right_name;
    }

    public void setRightendtime(String rightendtime) {
        this.rightendtime = rightendtime;
    }

    public void setRightstarttime(String rightstarttime) {
        this.rightstarttime = rightstarttime;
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

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUni_pid(String uni_pid) {
        this.uni_pid = uni_pid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
