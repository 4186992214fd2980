package cn.braletor.terminalsdk.bean;

import android.content.Context;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.utils.DeviceUtils;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;

import java.io.Serializable;

/**
 * 设备认证
 */
public class DeviceAuthenBean implements Serializable {
	
	private static final long serialVersionUID = -5172227272571745659L;
	
	private int termType; //终端类型
	private String termHid;//终端hid String 终端唯一标识
	private String termModel;//终端型号 String
	private String termOsVersion;//终端os版本 String
	private String termOsNam;//终端系统名称 String 终端os名称，android
	private String termVendo;//终端厂商 String
	private String termResolution;//终端分辨率 String
	private String termWiredMac;//终端有线mac地址 String 终端有线mac地址
	private String termWirelessMac;//终端无线mac地址 String 终端无线mac地址
	private String appName;//应用名称 String 应用名称
	private String appPackageName;//应用包名 String
	private String appVersion;//应用版本号 String 应用版本号versionName
	private String appVersionCode;//应用版本号 String 应用版本号versionCode
	private String sdkVersion; //String sdk版本号
	private String appChannel;//String 合作渠道号
	
	/**
	 * 设备认证
	 * @param context 
	 */
	public DeviceAuthenBean(Context context) {
		DeviceUtils deviceUtils=DeviceUtils.getInstance();
		setTermType(CibnBase.popTermType());
		setTermHid(deviceUtils.getDeviceId(context));
		setTermWiredMac(deviceUtils.getLanMac());
		setTermWirelessMac(deviceUtils.getWlanMac(context));
		setTermVendo(DeviceUtils.getManufacturer());
		setTermModel(DeviceUtils.getDeviceModel());
		setTermResolution(deviceUtils.initScreenInfo(context));
		setTermOsNam("android");
		setTermOsVersion(CibnBase.termOsVersion);
		setAppName(deviceUtils.getAppName(context));
		setAppPackageName(deviceUtils.getPackageName(context));
		setAppVersion(deviceUtils.getVersionName(context));
		setAppVersionCode(deviceUtils.getVersionCode(context));
		setAppChannel(SharePrefUtils.getString("cibnkey1024", ""));
		setSdkVersion("1.0.5.3");
	}
	
	public int getTermType() {
		return termType;
	}
	public void setTermType(int termType) {
		this.termType = termType;
	}
	public String getTermHid() {
		return termHid;
	}
	public void setTermHid(String termHid) {
		this.termHid = termHid;
	}
	public String getTermModel() {
		return termModel;
	}
	public void setTermModel(String termModel) {
		this.termModel = termModel;
	}
	public String getTermOsVersion() {
		return termOsVersion;
	}
	public void setTermOsVersion(String termOsVersion) {
		this.termOsVersion = termOsVersion;
	}
	public String getTermOsNam() {
		return termOsNam;
	}
	public void setTermOsNam(String termOsNam) {
		this.termOsNam = termOsNam;
	}
	public String getTermVendo() {
		return termVendo;
	}
	public void setTermVendo(String termVendo) {
		this.termVendo = termVendo;
	}
	public String getTermResolution() {
		return termResolution;
	}
	public void setTermResolution(String termResolution) {
		this.termResolution = termResolution;
	}
	public String getTermWiredMac() {
		return termWiredMac;
	}
	public void setTermWiredMac(String termWiredMac) {
		this.termWiredMac = termWiredMac;
	}
	public String getTermWirelessMac() {
		return termWirelessMac;
	}
	public void setTermWirelessMac(String termWirelessMac) {
		this.termWirelessMac = termWirelessMac;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppVersionCode() {
		return appVersionCode;
	}
	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getAppChannel() {
		return appChannel;
	}
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
