/*
 * Player log record with the same four extra fields as PlayerLogBeanE: video id, video name,
 * action code and action time. Its copying logic is the same too, so the two classes differ only
 * in their type.
 */
package cn.braletor.terminalsdk.bean;

public class PlayerLogBeanF extends PlayerLogBase {
    private String vid;
    private String videoName;
    private int action;
    private long actionTime;

    @Override
    public void addPramts(InforPlayEventBean inforPlayEventEntity) {
        super.addPramts(inforPlayEventEntity);
        this.vid = inforPlayEventEntity.getVid();
        this.videoName = inforPlayEventEntity.getVideoName();
        // Values are copied unchanged from the event, including any action code.
        this.action = inforPlayEventEntity.getAction();
        this.actionTime = inforPlayEventEntity.getActionTime();
    }

    public int getAction() {
        return action;
    }

    public long getActionTime() {
        return actionTime;
    }

    public String getVid() {
        return vid;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
