package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.lib.secret.JarProxy;
import cn.braletor.terminalsdk.base.lib.secret.SoProxy;
import cn.braletor.terminalsdk.bean.SecretBean;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {
	private static final String TAG="Utils";
	
	/**
	 * 复制文件（MD5不同时覆盖），完成后删除源文件
	 */
	public static boolean coppyFile(String oldPath, String newPath) {
		File oldfile = new File(oldPath);
		if (!oldfile.exists()) {
			return false;
		}
		File newFile = new File(newPath);
		try {
			Runtime.getRuntime().exec("chmod 755 " + newFile);
			Runtime.getRuntime().exec("chmod 755 " + oldfile);
			if (newFile.exists()){
				String md5FileUtil = MD5FileUtil.getMD5(oldfile);
				String md5FileUtil2 = MD5FileUtil.getMD5(newFile);
				if (!md5FileUtil.equalsIgnoreCase(md5FileUtil2)) {
					newFile.delete();
					MeFileUtils.copyTo(newFile, oldfile);
				}
			}else{
				MeFileUtils.copyTo(newFile, oldfile);
			}
			Lg.d(TAG, MD5FileUtil.getMD5(oldfile)+"----SOS----md5---3>>"+MD5FileUtil.getMD5(newFile));
			oldfile.delete();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 复制secret文件
	 */
	public static void coppySecret(){	
		SoProxy.coppySecretSo();
		JarProxy.coppySecretJar();
	}
	
	/**
	 * 加密
	 * @param str
	 * @return
	 */
    public static String encode(String str) {
        byte[] code = str.getBytes();
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) (code[i] + 1);
        }
        return new String(code);
    }
	/**
	 * 解密
	 * @param str
	 * @return
	 */
    public static String decode(String str) {
        byte[] data = str.getBytes();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] - 1);
        }
        return  new String(data);
    }
    
    /**
     * 校验libsdk.so的MD5值，不一致则删除
     */
    public static void initInitialization(Context context){
    	String readSaveData = SharePrefUtils.getString(SoProxy.getSaveKey(), "");
		SecretBean mSecretBean = null;
		if (!readSaveData.equals("")) {
			try {
				mSecretBean = JSON.parseObject(readSaveData,SecretBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String libsdk="/libsdk.so";
		String f=Constant.getFileSoPath(SystemConfig.getContext())+libsdk;
		File oldfile=new File(f);
		if(oldfile.exists()){
			if (mSecretBean!=null) {
				if(!mSecretBean.getMd5().equalsIgnoreCase(MD5FileUtil.getMD5(oldfile))){
					oldfile.delete();
				}
			}else{
				oldfile.delete();
			}
		}
		if(oldfile.exists()){
			NativeDirUtil.initNativeDirectory(context);
		}
    }
    
    public static String replaceBlank(String str) {
    	String dest="";
    	if (str!=null) {
    		Pattern p = Pattern.compile("\t|\r|\n|\\s*");
    		Matcher m = p.matcher(str);
    		dest = m.replaceAll("");
    	}
    	return dest;
    }
    
    public static void restartApplication(Context context) {
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
    public static List getUsesPermission(Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            if(permissions != null && permissions.length > 0) {
            	Lg.d(TAG,"permissions.length-->>"+permissions.length);
            	List list = new ArrayList();
            	for(int i = 0 ; i<permissions.length; i++) {
            		Lg.d(TAG,"permissions.date-->>"+permissions[i]);
            		list.add(permissions[i]);
            	}
            	return list;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
	
}
