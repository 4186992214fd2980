/*
 * Estimates download speed in KB per second from two samples of the device's received-byte
 * counter, keeping the previous sample in static fields shared by all callers.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.net.TrafficStats;

public class NetWorkUtils {

    /**
     * Both start at zero, so the first call divides the whole counter by the time since the epoch
     * and gives a value near zero.
     */
    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;

    public static long getNetSpeed(Context context) {
        long totalRxBytes = getTotalRxBytes(context);
        long nowTimeStamp = System.currentTimeMillis();
        // A second call within the same millisecond returns 0 and leaves the stored sample
        // unchanged.
        if(nowTimeStamp - lastTimeStamp == 0){
            return 0;
        }
        long speed = 0;
        try {
            if(nowTimeStamp - lastTimeStamp != 0){
                // Example: 512 KB more over 2000 ms gives 512 * 1000 / 2000 = 256 KB/s.
                speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalRxBytes;
        return speed;
    }

    public static long getTotalRxBytes(Context context) {
        try {
            // The app's uid counter only tests whether stats are supported; the value returned is
            // the total for the whole device, divided by 1024.
            return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
        } catch (Throwable e) {
            return 0;
        }

    }
}
