package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.os.Build;

import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.AppPermissionList;

import com.alibaba.fastjson.JSON;

import java.util.List;

final class PermissionLogTask implements Runnable{

	final Context context;
	
	public PermissionLogTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			List usesPermission = Utils.getUsesPermission(context);
			if (usesPermission!=null) {
				AppPermissionList appPermissionList = new AppPermissionList();
				appPermissionList.setAppPermission(usesPermission);
				appPermissionList.setModel(Build.MODEL);
				appPermissionList.setManufacturer(Build.MANUFACTURER);	
				String toJSONString = JSON.toJSONString(appPermissionList);
				Lg.d("54007","comcaPermissionSdkLog-->"+toJSONString);
				HttpRequest.getInstance().excute("comcaPermissionSdkLog", toJSONString, new PermissionLogListener(this));
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
