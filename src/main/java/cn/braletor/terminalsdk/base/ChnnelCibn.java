/*
 * Resolves the package name the SDK reports for the host app and derives channel values from it.
 * setPackageName reconciles CibnBase.packageName with a name persisted in shared preferences.
 * getChannelId and isDataPath both call it first and then compare the result against fixed names.
 * getChannelId keeps its answer in a static field and leaves that field unchanged when the
 * resolved name is null.
 */
package cn.braletor.terminalsdk.base;

import android.util.Log;

import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.utils.DeviceUtils;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;

public class ChnnelCibn {
	/**
	 * Returned as is when the name resolves to null before any call has set it.
	 */
	private static long channelId = 10100;

	public static long getChannelId() {
		// Re-resolves on every call, so each call may read and write shared preferences.
		String packageName = setPackageName();
		Log.i("cibn_packageName", "cibn_packageName:" + packageName);
		if (packageName != null) {
			if (packageName.equals("cn.braletor.ott")) {
				channelId = 10006;
			} else if (packageName.equals("cn.krcom.tv")) {
				channelId = 10005;
			} else if (packageName.equals("net.myvst.v2")) {
				channelId = 10004;
			} else if (packageName.equals("com.cibn.tv")) {
				channelId = 10003;
			} else if (packageName.equals("cn.jmake.karaoke.box")) {
				channelId = 10002;
			} else if (packageName.equals("net.braletor.ott.sk")) {
				channelId = 10010;
			} else if (packageName.equals("cn.cibn.terminaldemo")
					|| packageName.equals("cn.braletor.terminal")) {
				channelId = 10009;
			} else if (packageName.equals("cn.braletor.paysdk")) {
				channelId = 10008;
			} else if (packageName.equals("com.cibnhealth.ott")) {
			    channelId = 10053;
			}else {
				channelId = 10100;
			}
		}
		return channelId;
	}
	
	/**
	 * 是否为华为视频包名
	 */
	public static boolean isDataPath() {
		String packageName = setPackageName();
		// True only for this one exact name.
		if(packageName.equals("com.huawei.himovie.tv")) {
			return true;
		}
		return false;
	}
	
	/**
	 * For "cn.braletor.paysdk" the in-memory name wins and is stored only if nothing is stored yet.
	 * For any other name the stored value replaces the in-memory one. If nothing is stored, the
	 * DeviceUtils name is read and stored. The first name stored therefore persists across runs.
	 */
	public static String setPackageName() {
		// A one-element list; names added here would also keep their in-memory value instead of
		// the stored one.
		String[] channelCode = new String[] { "cn.braletor.paysdk" };
		boolean flag = false;
		if (CibnBase.packageName != null) {
			for (int i = 0; i <= channelCode.length - 1; i++) {
				if (CibnBase.packageName.equals(channelCode[i])) {
					flag = true;
				}
			}
		}
		String packageName = SharePrefUtils.getString("CIBN_PACKAGENAME", null);
		if (flag) {
			if (packageName == null) {
				SharePrefUtils.saveString("CIBN_PACKAGENAME", CibnBase.packageName);
			}
		} else {
			if (packageName != null) {
				CibnBase.packageName = packageName;
			} else {
				// Needs SystemConfig to hold a context already. CibnBase.init sets it before
				// calling this method.
				CibnBase.packageName = DeviceUtils.getInstance().getPackageName(SystemConfig.getContext());
				SharePrefUtils.saveString("CIBN_PACKAGENAME", CibnBase.packageName);
			}
		}
		return CibnBase.packageName;
	}
}
