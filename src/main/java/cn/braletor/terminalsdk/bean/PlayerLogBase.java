/*
 * Shared header for player log records: command id, channel id, terminal id, user id, creation
 * timestamp and an ip slot. Each subclass overrides addPramts, calls this version first to fill
 * the shared fields from an InforPlayEventBean, then copies its own fields.
 */
package cn.braletor.terminalsdk.bean;

public class PlayerLogBase {
    private int cmdid;
    private String chnid;
    private String tid;
    private String uuid;
    private long ts;
    private String ip;

    /**
     * Whole seconds since the epoch at construction, e.g. 1700000000123 ms becomes 1700000000.
     * addPramts does not refresh it.
     */
    public PlayerLogBase() {
        this.ts = System.currentTimeMillis() / 1000;
    }

    /**
     * A null event is skipped, leaving cmdid at 0 and the strings null. ip is never filled here,
     * only through setIp.
     */
    public void addPramts(InforPlayEventBean inforPlayEventEntity) {
        if (inforPlayEventEntity != null) {
            this.cmdid = inforPlayEventEntity.getCmdid();
            this.chnid = inforPlayEventEntity.getChnid();
            this.uuid = inforPlayEventEntity.getUuid();
            this.tid = inforPlayEventEntity.getTid();
        }
    }

    public String getChnid() {
        return chnid;
    }

    public int getCmdid() {
        return cmdid;
    }

    public String getIp() {
        return ip;
    }

    public String getTid() {
        return tid;
    }

    public long getTs() {
        return ts;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChnid(String chnid) {
        this.chnid = chnid;
    }

    public void setCmdid(int cmdid) {
        this.cmdid = cmdid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
