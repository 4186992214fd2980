package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.os.Build;

import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.lib.AppInfoProvider;
import cn.braletor.terminalsdk.bean.AppInfosList;

import com.alibaba.fastjson.JSON;

import java.util.List;

final class AppInstallLogTask implements Runnable {

	final Context context;

	public AppInstallLogTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			List allAppInfo = new AppInfoProvider(context).getAllAppInfo();
			if (allAppInfo != null) {
				AppInfosList appInfosList = new AppInfosList();
				appInfosList.setApplist(allAppInfo);
				appInfosList.setModel(Build.MODEL);
				appInfosList.setManufacturer(Build.MANUFACTURER);
				String toJSONString = JSON.toJSONString(appInfosList);
				Lg.logD("54007","comcaAppinstallSdkLog-->"+toJSONString);
				HttpRequest.getInstance().excute("comcaAppinstallSdkLog", toJSONString, new AppInstallLogListener(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
