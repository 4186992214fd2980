/*
 * Holds the values of a sign-out request: channel id, access token and timestamp, plus a sign that
 * neither constructor sets, so it stays null until setSign is called.
 */
package cn.braletor.terminalsdk.bean.pramts;

public class UserSignoutPramts extends BaseUserPramts {

	private long ts;
	private String accesstoken;
	private String channelid;
	private String sign;

	public UserSignoutPramts(String k1, String channelid, String accesstoken,
			long ts ) {
		super();
		// k1 is not declared in this class, so this assignment writes the field inherited from
		// BaseUserPramts.
		this.k1 = k1;
		this.channelid = channelid;
		this.accesstoken = accesstoken;
		this.ts = ts;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getSign() {
		return sign;
	}

	public long getTs() {
		return ts;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public UserSignoutPramts() {
	}

}
