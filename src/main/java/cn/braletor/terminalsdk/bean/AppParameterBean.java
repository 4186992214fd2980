package cn.braletor.terminalsdk.bean;

/**
 * 应用上报参数开关
 */
public class AppParameterBean {
	private String postLogUrl;
	private String version;	
	private String postLogUrl_https;
	private String productUrl;
	private String userAuthenUrl;
	private String playerAuthenUrl;
	private boolean product_switch;
	private boolean userAuthen_switch;
	private boolean playerAuthen_switch;
	private boolean postLog_switch;
	private String k1_hawei;
	private String k1_leshi;
	private String k1_kangjia;
	private String k1_youku;
	public String getPostLogUrl_https() {
		return postLogUrl_https;
	}
	public void setPostLogUrl_https(String postLogUrl_https) {
		this.postLogUrl_https = postLogUrl_https;
	}
	public String getK1_hawei() {
		return k1_hawei;
	}
	public void setK1_hawei(String k1_hawei) {
		this.k1_hawei = k1_hawei;
	}
	public String getK1_leshi() {
		return k1_leshi;
	}
	public void setK1_leshi(String k1_leshi) {
		this.k1_leshi = k1_leshi;
	}
	public String getK1_kangjia() {
		return k1_kangjia;
	}
	public void setK1_kangjia(String k1_kangjia) {
		this.k1_kangjia = k1_kangjia;
	}
    public String getK1_youku() {
        return k1_youku;
    }
    public void setK1_youku(String k1_youku) {
        this.k1_youku = k1_youku;
    }
	public boolean isProduct_switch() {
		return product_switch;
	}
	public void setProduct_switch(boolean product_switch) {
		this.product_switch = product_switch;
	}
	public boolean isUserAuthen_switch() {
		return userAuthen_switch;
	}
	public void setUserAuthen_switch(boolean userAuthen_switch) {
		this.userAuthen_switch = userAuthen_switch;
	}
	public boolean isPlayerAuthen_switch() {
		return playerAuthen_switch;
	}
	public void setPlayerAuthen_switch(boolean playerAuthen_switch) {
		this.playerAuthen_switch = playerAuthen_switch;
	}
	public boolean isPostLog_switch() {
		return postLog_switch;
	}
	public void setPostLog_switch(boolean postLog_switch) {
		this.postLog_switch = postLog_switch;
	}
	public String getProductUrl() {
		return productUrl;
	}
	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	public String getUserAuthenUrl() {
		return userAuthenUrl;
	}
	public void setUserAuthenUrl(String userAuthenUrl) {
		this.userAuthenUrl = userAuthenUrl;
	}
	public String getPlayerAuthenUrl() {
		return playerAuthenUrl;
	}
	public void setPlayerAuthenUrl(String playerAuthenUrl) {
		this.playerAuthenUrl = playerAuthenUrl;
	}
	public String getPostLogUrl() {
		return postLogUrl;
	}
	public void setPostLogUrl(String postLogUrl) {
		this.postLogUrl = postLogUrl;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	
}
