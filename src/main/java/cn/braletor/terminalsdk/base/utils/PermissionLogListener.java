package cn.braletor.terminalsdk.base.utils;

import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

final class PermissionLogListener implements HttpResponseListener{

	final PermissionLogTask task;
	
	public PermissionLogListener(PermissionLogTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onSuccess(String result) {
	}

	@Override
	public void onError(String error) {
	}

}
