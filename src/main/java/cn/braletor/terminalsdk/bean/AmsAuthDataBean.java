package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

class AmsAuthDataBean implements Serializable {

    private String cdnViewUrl;
    private String messageUrl;
    
    
    public String getCdnViewUrl() {
		return cdnViewUrl;
	}
	public String getMessageUrl() {
		return messageUrl;
	}
	public void setCdnViewUrl(String cdnViewUrl) {
		this.cdnViewUrl = cdnViewUrl;
	}
	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}
	@Override
	public String toString() {
		return "AmsAuthDataBean{" +
				"cdnViewUrl='" + cdnViewUrl + '\'' +
				", messageUrl='" + messageUrl + '\'' +
				'}';
	}
}
