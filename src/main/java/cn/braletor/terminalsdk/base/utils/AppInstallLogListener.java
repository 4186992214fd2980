package cn.braletor.terminalsdk.base.utils;

import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

final class AppInstallLogListener implements HttpResponseListener{

	final AppInstallLogTask task;
	
	public AppInstallLogListener(AppInstallLogTask task) {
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
