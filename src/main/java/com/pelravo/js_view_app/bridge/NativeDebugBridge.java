/*
 * Lets page script start and stop writing logcat output to a file on a USB storage volume. The
 * bridge registers under the name NativeDebugBridge and hands itself out as the bridge object, so
 * every MiniApp shares one instance and destroyBridge has nothing to release. startLogcatCapture
 * takes mounted non-primary volumes from getStorageList and classifies each with getDeviceType,
 * which uses getPath6_0 on API 23 and later and name patterns with checkMounted before that. It
 * passes a timestamped file on the first volume labelled "U盘" to LogcatCapture. All volume queries
 * reach StorageManager and VolumeInfo methods by reflection.
 */
package com.pelravo.js_view_app.bridge;

import util.CommonUtils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.util.LogcatCapture;
import com.pelravo.js_view_app.util.StorageInfo;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 日志捕获功能模块
public class NativeDebugBridge implements JSViewBridgeCreator {

    private static final String TAG = "NativeDebugBridge";
    private final Context context;

    public NativeDebugBridge(Context context) {
        this.context = context;
    }

    @Override
    public String bridgeName() {
        return "NativeDebugBridge";
    }

    @Override
    public Object createBridge(MiniApp miniApp) {
        return this;
    }

    @Override
    public void destroyBridge(MiniApp miniApp) {
    }


    //检测判断设备是否有效可用
    private static boolean checkMounted(Context context, String path) {
        // Returns true only when StorageManager's getVolumeState, reached by reflection, reports
        // MEDIA_MOUNTED for the path. A null path or any lookup or invoke failure gives false.
        boolean res = false;
        if(path == null) {
            return res;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String) getVolumeState.invoke(storageManager, path);
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Classifies a volume root as "U盘" or "SD卡" from its directory name. On API 23 and later the
     * result comes from getPath6_0, and it is null when no readable USB or SD volume path contains
     * the name. Below that, "SD卡" is returned only for a mounted volume whose name matches one of
     * the SD patterns and does not contain usb. Every other case yields "U盘".
     */
    public static String getDeviceType(Context context, File file) {
        String deviceName = file.getName();
        String devicePath = file.getPath();

        SentryLogcatAdapter.e(TAG, "getDeviceType: " + deviceName);
        SentryLogcatAdapter.e(TAG, "getDeviceType: "+file.isAbsolute());

        String usbPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            usbPath = getPath6_0(context, deviceName);
        } else {
            if (deviceName.contains("usb") && checkMounted(context, devicePath)) {
                return "U盘";
            } else if (deviceName.contains("extsd") || deviceName.contains("sdcard2") ||
                    deviceName.contains("external_sd") || deviceName.contains("sdcard1")) {
                if (checkMounted(context, devicePath)) {
                    return "SD卡";
                }
                return "U盘";
            }else {
                return "U盘";
            }
        }
        return usbPath;
    }

    private static String getPath6_0(Context context, String devicePath) {
        StorageManager sManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // 从拿到的列表中得到需要的对象
            Method getVolumes = StorageManager.class
                    .getDeclaredMethod("getVolumes");
            // Iterates every volume. Only volumes backed by a disk reach the USB and SD tests, and
            // the first readable match decides the answer.
            List<?> volumeInfos = (List<?>) getVolumes.invoke(sManager);
            for (Object obj : volumeInfos) {
                Method getDisk = Class.forName("android.os.storage.VolumeInfo")
                        .getDeclaredMethod("getDisk");
                Object diskInfo = getDisk.invoke(obj);
                if(diskInfo == null){
                    continue;
                }
                // 得到DiskInfo对象的isSd和isUsb方法
                Method isUsb = Class.forName("android.os.storage.DiskInfo")
                        .getDeclaredMethod("isUsb");
                Method isSd = Class.forName("android.os.storage.DiskInfo")
                        .getDeclaredMethod("isSd");
                if ((Boolean) isUsb.invoke(diskInfo)) {
                    boolean readable = (boolean) Class
                            .forName("android.os.storage.VolumeInfo")
                            .getDeclaredMethod("isMountedReadable")
                            .invoke(obj);
                    if (readable) {
                        File filePath = (File) Class
                                .forName("android.os.storage.VolumeInfo")
                                .getDeclaredMethod("getPath").invoke(obj);
                        SentryLogcatAdapter.e(TAG, "getUsbPath6_0: "+filePath.getPath());
                        // Matching is by substring, so a name such as ABCD-1234 matches a volume
                        // path like /mnt/media_rw/ABCD-1234.
                        if (filePath.getPath().contains(devicePath)) {
                            return "U盘";
                        }
                    }
                } else if ((Boolean) isSd.invoke(diskInfo)) {
                    SentryLogcatAdapter.e(TAG, "SD card"+isSd);
                    boolean readable = (boolean) Class
                            .forName("android.os.storage.VolumeInfo")
                            .getDeclaredMethod("isMountedReadable")
                            .invoke(obj);
                    if (readable) {
                        File filePath = (File) Class
                                .forName("android.os.storage.VolumeInfo")
                                .getDeclaredMethod("getPath").invoke(obj);
                        SentryLogcatAdapter.e(TAG, "getTFPath6_0: "+filePath.getPath());
                        if (filePath.getPath().contains(devicePath)) {
                            return "SD卡";
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when no volume matched or a reflection call failed. getDeviceType passes this
        // null back to its caller.
        return null;
    }
    /**
     * Collects mounted, non-primary volumes with their path and removable flag. Any exception
     * stops the scan but still returns the volumes gathered so far, and the list is empty when
     * none qualify.
     */
    private List<StorageInfo> getStorageList(Context context) {
        ArrayList<StorageInfo> res = new ArrayList<StorageInfo>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            Object[] volumes = (Object[])getVolumeList.invoke(storageManager);
            if(volumes != null) {
                for(Object object:volumes) {
                    Class volumeClz = object.getClass();
                    Method getPath = volumeClz.getMethod("getPath");
                    String path = (String) getPath.invoke(object);

                    String state = null;
                    // The state is looked up by path through StorageManager rather than read from
                    // the volume object.
                    Method getState = StorageManager.class.getMethod("getVolumeState", String.class);
                    state = (String) getState.invoke(storageManager, path);
                    Method isRemovable = volumeClz.getMethod("isRemovable");
                    boolean removable = (boolean)isRemovable.invoke(object);
                    boolean isPrimary = (boolean)volumeClz.getMethod("isPrimary").invoke(object);
                    Log.d(TAG, "path = "+ path +",state = " + state + ",isRemovable = " + removable
                    + ",isPrimary = " + isPrimary);
                    // A volume is kept only when it is not primary and its state equals
                    // MEDIA_MOUNTED, ignoring case. An unmounted card or the primary volume is
                    // therefore skipped.
                    if(isPrimary || !Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                        continue;
                    }

                    StorageInfo storage = new StorageInfo();
                    storage.setPath(path);
                    storage.setRemovable(removable);
                    res.add(storage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            return res;
    }


    @JavascriptInterface
    public void startLogcatCapture() {
        // Stays null unless some listed volume is classified as "U盘".
        File savePath = null;

        List<StorageInfo> storageInfoList = getStorageList(context);
        for (StorageInfo info : storageInfoList) {
            File file = new File(info.getPath());
            String deviceType = getDeviceType(context, file);
            // The first volume classified as "U盘" wins and the loop stops. SD cards and volumes
            // classified as null are passed over.
            if ("U盘".equals(deviceType)) {
                // The timestamp uses local time and the default locale, giving file names shaped
                // like logcat_yyyyMMdd_HHmmss.log in the volume's root. Captures started in
                // different seconds therefore get different files.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timestamp = dateFormat.format(new Date());
                savePath = new File(file, CommonUtils.concat3("logcat_", timestamp, ".log"));
                break;
            }
        }

        // When no USB volume is found, nothing is started and only an error is logged.
        if (savePath != null) {
            LogcatCapture.startLogcatCapture(savePath);
        } else {
            SentryLogcatAdapter.e(TAG, "U盘未找到，无法开始日志捕获。");
        }
    }
    @JavascriptInterface
    public void stopLogcatCapture() {
        // Stopping is delegated without checking whether a capture was started here.
        LogcatCapture.stopLogcatCapture();
    }

}
