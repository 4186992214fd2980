/*
 * Singleton facade that passes initialization, logging, shutdown and device-ID requests on to
 * CibnBase, Lg and Util.
 */
package cn.braletor.terminalsdk;

import android.content.Context;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.Util;

public class TerminalsSdk {
	private volatile static TerminalsSdk mClient;
	
	
	/**
	 * Uses double-checked locking; the volatile field makes the instance built inside the lock
	 * visible to threads that skip the lock.
	 */
	public static TerminalsSdk getInstance() {
		if (mClient == null) {
			synchronized (TerminalsSdk.class) {
				if (mClient == null) {
					mClient = new TerminalsSdk();
				}
			}
		}
		return mClient;
	}	
	/**
	 * <b>初始化SDK</b>
	 * @param context 上下文
	 */	
	public void init(Context context, String connId) {
		// Uses a fixed appId and a use value of 1 for callers that supply only connId.
		CibnBase.getInstance().init(context, "1EBC928550B05142EAAEEB5C096B313D", connId,1);
	}
	/**
	 * <b>初始化SDK</b>
	 * @param context 上下文
	 * @param appId 公用给定的appId
	 */	
	public void init(Context context, String appId, String connId,	int use) {
		CibnBase.getInstance().init(context, appId, connId,use);
		
	}
	
	

	/**
	 * <b>初始化SDK</b>
	 * @param context 上下文
	 */	
	public void init(Context context, String connId, String KEY1024) {
		CibnBase.getInstance().init(context, "1EBC928550B05142EAAEEB5C096B313D", connId,1);
		// Runs after init, so the KEY1024 value is applied to the instance that init has just set
		// up.
		CibnBase.getInstance().setK1New(KEY1024);
	}
	/**
	 * <b>关闭SDK</b>
	 */	
	public void closeCIBNSDK(){
		Util.closeCIBNSDK();
	}
	/**
	 * <b>开启打印日志</b>
	 */	
	public void openCibnLog(){
		Lg.openLog();
	}

	/**
	 * <b>获取设备的HID</b>
	 */	
	public String getCIBN_DevicesID() {
		// Returns the HID form, the same as getCIBN_DevicesID_HID; the older ID is available only
		// through getCIBN_DevicesID_old.
		return getCIBN_DevicesID_HID();
	}



	/**
	 * <b>获取旧的设备ID</b>
     */
	public String getCIBN_DevicesID_old(){
		return CibnBase.getInstance().getDevicesID();
	}

	/**
	 * <b>获取新设备的HID</b>
     */
	public String getCIBN_DevicesID_HID(){
		return CibnBase.getInstance().getCibnHID();
	}
}
