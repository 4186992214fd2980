package cn.braletor.terminalsdk.base.utils;

import cn.braletor.terminalsdk.minterface.MesageInterface;

import java.lang.reflect.Method;

final class MethodCallTask implements Runnable{
	
	final Method method;
	final Object receiver;
	final String tag;
	final int level;
	final MesageInterface listener;
	
	public MethodCallTask(Method method, Object receiver,String tag,int level,MesageInterface listener) {
		this.method = method;
		this.receiver = receiver;
		this.tag = tag;
		this.level = level;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			ReflectUtils.callMethod(method, receiver,tag,level,listener);
		} catch (Exception e) {
			Lg.d("JarDirUtil", "JAR--Throwable--->>"+e.toString());
		}
	}

}
