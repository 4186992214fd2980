/*
 * Carries the fields of an unbind-third request as a mutable bean. The seven-argument constructor
 * fills every field except sign, which callers supply later through setSign.
 */
package cn.braletor.terminalsdk.bean.pramts;

public class UserUnbindthirdPramts {
	private String k1;
	private int datatype;
	private String channelid;
	private String uuid;
	private String uniqid;
	private String subuuid;
	private long ts;
	private String sign;

	public UserUnbindthirdPramts(String k1, int datatype, String channelid,
			String uuid, String uniqid, String subuuid, long ts) {
		// The class extends nothing, so this super() runs only Object's constructor, unlike
		// UserSignoutPramts, which extends BaseUserPramts.
		super();
		this.k1 = k1;
		this.datatype = datatype;
		this.channelid = channelid;
		this.uuid = uuid;
		this.uniqid = uniqid;
		this.subuuid = subuuid;
		this.ts = ts;
	}

	public String getChannelid() {
		return channelid;
	}

	public int getDatatype() {
		return datatype;
	}

	public String getK1() {
		return k1;
	}

	public String getSign() {
		return sign;
	}

	public String getSubuuid() {
		return subuuid;
	}

	public long getTs() {
		return ts;
	}

	public String getUniqid() {
		return uniqid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public void setK1(String k1) {
		this.k1 = k1;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSubuuid(String subuuid) {
		this.subuuid = subuuid;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setUniqid(String uniqid) {
		this.uniqid = uniqid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Leaves every field at its Java default, so strings are null and datatype and ts are 0 until
	 * the setters fill them.
	 */
	public UserUnbindthirdPramts() {
	}

}
