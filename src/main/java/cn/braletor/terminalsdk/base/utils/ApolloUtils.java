/*
 * Two small helpers: the free external storage in whole megabytes, and finishing every live
 * activity that ActivityProxy can find.
 */
package cn.braletor.terminalsdk.base.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage size for JNIConfig and the shutdown of the host's activities when the AMS window ends
 * the app.
 */
public class ApolloUtils {

    /**
     * Free space of the external storage in MB; 0 when it cannot be read.
     */
    public static long getSDFreeSize() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Integer division rounds down: 1,572,863 free bytes gives 1, and anything below
            // 1,048,576 bytes gives 0, the same as the failure value.
            return statFs.getAvailableBytes() / (1024 * 1024);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static void finishAllAcitivity() {
        for (Activity activity : ActivityProxy.getActivities()) {
            activity.finish();
        }
    }
}
