package cn.braletor.terminalsdk.bean;

/**
 * 播放信息
 */
public class InforPlayEventBean{
	
	private String chnid;
	private String uuid;                        // 用户唯一标识
    private String tid;                         // 终端唯一编号
    private String vid;                         // 视频id
	private String playerEventID;               // 播放事件ID
	private String videoName;                   // 视频名称
	private String sid;                         // 视频集id
	private String snumber;                     // 第几集
	private String sname;                       // 第几集名称
	private long actionTime;                    // 用户事件时间
	private long bgnTime;                       // 视频开始播放时间点
	private long endTime;                       // 视频播放结束时间点
	private long playDuration;                  // 播放片长
	private long duration;                      // 视频总时长
	private int action;                         // 事件动作
	private int cmdid;                          // CMDID

    public InforPlayEventBean(String uuid, String tid, String vid, String videoName, int action, long actionTime){
        this.uuid = uuid;
        this.tid = tid;
        this.vid = vid;
        this.videoName = videoName;
        this.action = action;
        this.actionTime = actionTime;
    }

    public InforPlayEventBean(String uuid, String tid, String vid, String videoName, String sid, String snumber, String sname, long playDuration, long duration, long startTime, long endTime) {
        this.uuid = uuid;
        this.tid = tid;
        this.vid = vid;
        this.videoName = videoName;
        this.sid = sid;
        this.snumber = snumber;
        this.sname = sname;
        this.playDuration = playDuration;
        this.duration = duration;
        this.bgnTime = startTime;
        this.endTime = endTime;
    }

    public InforPlayEventBean(String uuid, String tid, long actionTime) {
        this.uuid = uuid;
        this.tid = tid;
        this.actionTime = actionTime;
    }

    public InforPlayEventBean(){}

	public InforPlayEventBean(PlayEventBean playEventBean) {
		if (playEventBean == null) {
			return;
		}
		this.playerEventID = playEventBean.getPlayEventId();
		this.uuid = playEventBean.getUid();
		this.tid = playEventBean.getTid();
		this.vid = playEventBean.getVodId();
		this.videoName = playEventBean.getVodName();
		this.sid = playEventBean.getVolumeId();
		this.snumber = playEventBean.getVolumeIndex() + "";
		this.sname = playEventBean.getVolumeName();
		this.playDuration = playEventBean.getPlayDuration();
		this.duration = playEventBean.getDuration();
		long actionXs = playEventBean.getActionTs();
		int action = playEventBean.getAction();
		if (action == 1) {    //开始播放
			this.cmdid = 29;
			this.bgnTime = actionXs;
		} else if (action == 4) {     //结束播放
			this.cmdid = 30;
			this.endTime = actionXs;
		}
	}
	
	public String getChnid() {
		return chnid;
	}

	public void setChnid(String chnid) {
		this.chnid = chnid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getPlayerEventID() {
		return playerEventID;
	}

	public void setPlayerEventID(String playerEventID) {
		this.playerEventID = playerEventID;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSnumber() {
		return snumber;
	}

	public void setSnumber(String snumber) {
		this.snumber = snumber;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public long getActionTime() {
		return actionTime;
	}

	public void setActionTime(long actionTime) {
		this.actionTime = actionTime;
	}

	public long getBgnTime() {
		return bgnTime;
	}

	public void setBgnTime(long bgnTime) {
		this.bgnTime = bgnTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getPlayDuration() {
		return playDuration;
	}

	public void setPlayDuration(long playDuration) {
		this.playDuration = playDuration;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getCmdid() {
		return cmdid;
	}

	public void setCmdid(int cmdid) {
		this.cmdid = cmdid;
	}

}
