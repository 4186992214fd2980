/*
 * Holds the details of one playback request from the client: video id, series id, name, kind, play
 * type and category, plus terminal id, device number, user id and terminal type. It is a plain
 * mutable holder that callers fill through one of two constructors and read back through getters;
 * setters can change any field afterwards. The full constructor takes every value as given. The
 * short constructor takes only the video details, derives the terminal id from the CibnBase
 * singleton and fixes the terminal type.
 */
package cn.braletor.terminalsdk.bean;

import cn.braletor.terminalsdk.base.CibnBase;

public class PlayerClientBean {

    /**
     * 视频ID
     */
    private String vid;

    /**
     * 剧集ID（连续剧）
     */
    private String sid;

    /**
     * 播放视频的名称
     */
    private String vname;

    /**
     * 视频类型
     */
    private int videoKind;

    /**
     * 视频播放的类型
     */
    private String videoType;

    /**
     * 视频类别
     */
    private String category;

    /**
     * 实体机的Hid
     * 获取方法：CibnBase.getInstance().getCibnHID();
     */
    private String tid;

    /**
     * 设备号
     */
    private String uniqid;

    /**
     * 用户ID
     */
    private String uuid;

    /**
     * 终端类型，默认为 1
     */
    private int termType;


    /**
     * Copies every argument as is, with no checks: null strings and any int for videoKind or
     * termType are accepted. The default termType of 1 named on the field applies only through the
     * short constructor, not here.
     */
    public PlayerClientBean(String vid, String sid, String vname, int videoKind, String videoType, String category, String tid, String uniqid, String uuid, int termType) {
        this.vid = vid;
        this.sid = sid;
        this.vname = vname;
        this.videoKind = videoKind;
        this.videoType = videoType;
        this.category = category;
        this.tid = tid;
        this.uniqid = uniqid;
        this.uuid = uuid;
        this.termType = termType;
    }

    public String getCategory() {
        return category;
    }

    public String getSid() {
        return sid;
    }

    public int getTermType() {
        return termType;
    }

    public String getTid() {
        return tid;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVid() {
        return vid;
    }

    public int getVideoKind() {
        return videoKind;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVname() {
        return vname;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTermType(int termType) {
        this.termType = termType;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoKind(int videoKind) {
        this.videoKind = videoKind;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    /**
     * For callers that know only the video details. The terminal id is fetched from CibnBase, so
     * that singleton must be able to answer when this runs. uniqid and uuid are not assigned and
     * stay null until setUniqid and setUuid are called.
     */
    public PlayerClientBean(String vid, String sid, String vname, int videoKind, String videoType, String category) {
        this.vid = vid;
        this.sid = sid;
        this.vname = vname;
        this.videoKind = videoKind;
        this.videoType = videoType;
        this.category = category;
        // Read once at construction, so a later change in CibnBase does not reach this object
        // unless setTid is called.
        this.tid = CibnBase.getInstance().getCibnHID();
        // Fixed at 1, the default stated on the field; setTermType overrides it.
        this.termType = 1;
    }
}
