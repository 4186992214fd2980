/*
 * Player log record for a full playback span on top of the shared header. It adds video and series
 * identity, played duration, total duration, begin time and end time. Among the record types here
 * it is the only one with both a begin and an end time. G has a begin time and a play id, and H
 * has an end time and a play id.
 */
package cn.braletor.terminalsdk.bean;

public class PlayerLogBeanD extends PlayerLogBase {
    private String vid;
    private String videoName;
    private String sid;
    private String snumber;
    private String sname;
    private long playDuration;
    private long duration;
    private long bgnTime;
    private long endTime;

    @Override
    public void addPramts(InforPlayEventBean inforPlayEventEntity) {
        super.addPramts(inforPlayEventEntity);
        // Each value is copied as the event holds it, with no conversion or defaulting, so units
        // and formats are whatever InforPlayEventBean uses.
        this.vid = inforPlayEventEntity.getVid();
        this.videoName = inforPlayEventEntity.getVideoName();
        this.sid = inforPlayEventEntity.getSid();
        this.snumber = inforPlayEventEntity.getSnumber();
        this.sname = inforPlayEventEntity.getSname();
        // Played time and total duration are kept as two separate longs; neither is derived from
        // the other or from bgnTime and endTime.
        this.playDuration = inforPlayEventEntity.getPlayDuration();
        this.duration = inforPlayEventEntity.getDuration();
        this.bgnTime = inforPlayEventEntity.getBgnTime();
        this.endTime = inforPlayEventEntity.getEndTime();
    }

    public long getBgnTime() {
        return bgnTime;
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

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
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
