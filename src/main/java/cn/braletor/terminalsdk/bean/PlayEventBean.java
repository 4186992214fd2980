package cn.braletor.terminalsdk.bean;

/**
 * 播放信息保存（播放时长，播放事件等）
 */
public class PlayEventBean {
	public PlayEventBean(String tid, String uid, String playEventId, int action, int spId, String vodId, String vodName, String volumeId, String volumeName, int volumeIndex, int playOffset, int playDuration, int duration, long actionTs) {
		this.tid = tid;
		this.uid = uid;
		this.playEventId = playEventId;
		this.action = action;
		this.spId = spId;
		this.vodId = vodId;
		this.vodName = vodName;
		this.volumeId = volumeId;
		this.volumeName = volumeName;
		this.volumeIndex = volumeIndex;
		this.playOffset = playOffset;
		this.playDuration = playDuration;
		this.duration = duration;
		this.actionTs = actionTs;
	}

	public PlayEventBean() {
	}

	private String tid;
	private String uid;
	private String playEventId;
	/**
	 * 1:开始播放 4：结束播放
	 */
	private int action;
	private int spId;
	private String vodId;
	private String vodName;
	private String volumeId;
	private String volumeName;
	private int volumeIndex;
	private int playOffset;
	/**
	 * 视频播放时长
	 */
	private int playDuration;
	/**
	 * 正片视频时长
	 */
	private int duration;
	/**
	 * 时间戳
	 */
	private long actionTs;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public long getActionTs() {
		return actionTs;
	}

	public void setActionTs(long actionTs) {
		this.actionTs = actionTs;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPlayDuration() {
		return playDuration;
	}

	public void setPlayDuration(int playDuration) {
		this.playDuration = playDuration;
	}

	public String getPlayEventId() {
		return playEventId;
	}

	public void setPlayEventId(String playEventId) {
		this.playEventId = playEventId;
	}

	public int getPlayOffset() {
		return playOffset;
	}

	public void setPlayOffset(int playOffset) {
		this.playOffset = playOffset;
	}

	public int getSpId() {
		return spId;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVodId() {
		return vodId;
	}

	public void setVodId(String vodId) {
		this.vodId = vodId;
	}

	public String getVodName() {
		return vodName;
	}

	public void setVodName(String vodName) {
		this.vodName = vodName;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public int getVolumeIndex() {
		return volumeIndex;
	}

	public void setVolumeIndex(int volumeIndex) {
		this.volumeIndex = volumeIndex;
	}

}
