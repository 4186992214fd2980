/*
 * Player log record that adds to the shared header the video and series identity, the total
 * duration, a begin time and a play id. It has no end time and no played duration. addPramts fills
 * the header from the event first, then copies these fields from the same event.
 */
package cn.braletor.terminalsdk.bean;

public class PlayerLogBeanG extends PlayerLogBase {
    private String vid;
    private String videoName;
    private String sid;
    private String snumber;
    private String sname;
    private long duration;
    private long bgnTime;
    private String playid;

    @Override
    public void addPramts(InforPlayEventBean inforPlayEventEntity) {
        super.addPramts(inforPlayEventEntity);
        this.vid = inforPlayEventEntity.getVid();
        this.videoName = inforPlayEventEntity.getVideoName();
        this.sid = inforPlayEventEntity.getSid();
        this.snumber = inforPlayEventEntity.getSnumber();
        this.sname = inforPlayEventEntity.getSname();
        // Only the total duration is taken; the event's played duration is not read by this record
        // type.
        this.duration = inforPlayEventEntity.getDuration();
        this.bgnTime = inforPlayEventEntity.getBgnTime();
        // The play id comes from the event's getPlayerEventID, so records built from the same
        // event share that id. It is exposed here through getPlayid and setPlayid.
        this.playid = inforPlayEventEntity.getPlayerEventID();
    }

    public long getBgnTime() {
        return bgnTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getPlayid() {
        return playid;
    }

    public String getSid() {
        return sid;
    }

    public String getSname() {
        return sname;
    }

    public String getSnumber() {
        return snumber;
    }

    public String getVid() {
        return vid;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setBgnTime(long bgnTime) {
        this.bgnTime = bgnTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayid(String playid) {
        this.playid = playid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setSnumber(String snumber) {
        this.snumber = snumber;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
