/*
 * Player log record that adds to the shared header the video and series identity, played duration,
 * total duration, an end time and a play id. It has no begin time. addPramts fills the base fields
 * first, then copies these from the same InforPlayEventBean.
 */
package cn.braletor.terminalsdk.bean;

public class PlayerLogBeanH extends PlayerLogBase {
    private String vid;
    private String videoName;
    private String sid;
    private String snumber;
    private String sname;
    private long playDuration;
    private long duration;
    private long endTime;
    private String playid;

    @Override
    public void addPramts(InforPlayEventBean inforPlayEventEntity) {
        super.addPramts(inforPlayEventEntity);
        this.vid = inforPlayEventEntity.getVid();
        this.videoName = inforPlayEventEntity.getVideoName();
        this.sid = inforPlayEventEntity.getSid();
        this.snumber = inforPlayEventEntity.getSnumber();
        this.sname = inforPlayEventEntity.getSname();
        // Played and total duration are copied as separate values; nothing here checks that played
        // time stays within the total.
        this.playDuration = inforPlayEventEntity.getPlayDuration();
        this.duration = inforPlayEventEntity.getDuration();
        // Only the end time is taken; the event's begin time is not read by this record type.
        this.endTime = inforPlayEventEntity.getEndTime();
        // Filled from getPlayerEventID, the same source PlayerLogBeanG uses, so both records built
        // from one event carry the same play id.
        this.playid = inforPlayEventEntity.getPlayerEventID();
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPlayDuration() {
        return playDuration;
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

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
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
