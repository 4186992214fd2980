/*
 * Static helpers that gather device and app details: the installer package, the app's own version,
 * and MAC addresses read from sysfs or from a network interface. They also return the local IP,
 * the serial number and other system properties, memory figures, and build strings. Most methods
 * catch their own exceptions and log them, often through Sentry's logcat adapter. Instead of
 * throwing, they return an empty string, 0, "0" or null. Two pieces of static state are shared: a
 * cached reflective Method used for the installer lookup, and the last available-memory reading,
 * which getMemoryInfo uses to report the change between calls.
 */
package com.solvetra.data_collector_common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import io.sentry.instrumentation.file.SentryFileInputStream;

/**
 * 系统信息收集
 *
 */
public class SystemInfo {

    private static final String TAG = "SystemInfo";
    /**
     * Available memory in KB from the previous getMemoryInfo call; it starts at 0, so on the first
     * call Inc equals the whole free amount.
     */
    static float mAvailMemSaved = 0F;
    /**
     * Looked up once on first use and then reused; concurrent first calls may each do the lookup,
     * which only repeats the same work.
     */
    private static Method func_getInstallerPackageName_ = null;

    public static String getAppInstallBy(PackageManager pm, String pkg) {
        try {
            if (func_getInstallerPackageName_ == null) {
                Class pmCls = Class.forName("android.content.pm.PackageManager");
                func_getInstallerPackageName_ = pmCls.getDeclaredMethod("getInstallerPackageName", new Class[]{String.class});
                func_getInstallerPackageName_.setAccessible(true);
            }

            // Any exception from the lookup or the call, including the wrapped error for a package
            // that is not installed, ends in a null return.
            String packagename = (String) func_getInstallerPackageName_.invoke(pm, new Object[]{pkg});
            return packagename;

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "getAppInstallBy failed:", e);
        }
        return null;
    }

    public static String byte2hex(byte[] b) // 二进制转字符串
    {
        // Each byte becomes two lowercase hex digits with no separator, e.g. {0x0A, (byte)0xFF}
        // gives "0aff".
        StringBuffer sb = new StringBuffer(b.length);

        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // The mask keeps negative bytes from becoming eight-digit hex strings such as
            // "ffffffff".
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? ("0" + stmp) : stmp);
        }
        return sb.toString();
    }

    public static int getSelfVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        // 0 is returned when the package info cannot be read.
        int versionCode = 0;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "Error:", e);
        }
        return versionCode;
    }

    public static String getSelfVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        // "0" is returned when the package info lookup fails.
        String versionName = "0";
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "Error:", e);
        }
        return versionName;
    }

    public static String getWifiMacAddress(Context context) {
        // The context is not used; the address comes only from the wlan0 sysfs file.
        return getWifiMacAddressFromLocalFile();
    }

    public static String getWifiMacAddressFromLocalFile() {
        FileInputStream is = null;
        String mac = "";
        try {
            is = SentryFileInputStream.Factory.create(new FileInputStream(new java.io.File("/sys/class/net/wlan0/address")), "/sys/class/net/wlan0/address");
            byte[] buffer = new byte[1024 * 8];
            // One read is enough for this short file, e.g. "00:11:22:33:44:55" plus a trailing
            // newline becomes "001122334455" after the colons are removed and the final trim.
            int byteCount = is.read(buffer);
            if (byteCount > 0) {
                mac = new String(buffer, 0, byteCount, "utf-8");
                if (mac.contains(":")) {
                    mac = mac.replaceAll(":", "");
                }
            }
            if (mac.length() == 0) {
                return "";
            }

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error:", e);
            // Any failure, including a missing file, gives an empty string.
            return "";
        }

        return mac.trim();
    }


    public static String getMacAddress(Context context) {
        // The eth0 file is tried first; the interface lookup below only runs when the file yields
        // nothing.
        String mac = getMacAddressFromLocalFile();
        if (mac != null && !mac.isEmpty()) {
            return mac;
        }

        try {

            String localIpAddress = getLocalIpAddress();

            InetAddress ia = InetAddress.getByName(localIpAddress);
            //通过ia得到网络接口对象
            NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
            //Returns the hardware address (usually MAC) of the interface if it has one and if it can be accessed given the current privileges
            byte[] buf = ni.getHardwareAddress();
            // Hex without separators, matching the format of the file-based result.
            String sas = byte2hex(buf);

            return sas;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error:", e);
            // Any exception here, such as a null interface or a null hardware address reaching
            // byte2hex, falls back to the empty result from the file read.
            return mac;
        }
    }

    public static String getMacAddressFromLocalFile() {
        FileInputStream is = null;
        String mac = "";
        try {
            is = SentryFileInputStream.Factory.create(new FileInputStream(new java.io.File("sys/class/net/eth0/address")), "sys/class/net/eth0/address");
            byte[] buffer = new byte[1024 * 8];
            int byteCount = is.read(buffer);
            if (byteCount > 0) {
                mac = new String(buffer, 0, byteCount, "utf-8");
                if (mac.contains(":")) {
                    mac = mac.replaceAll(":", "");
                }
            }
            if (mac.length() == 0) {
                return "";
            }

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error:", e);
        }

        return mac.trim();
    }

    /**
     * Returns the first non-loopback address found while walking the interfaces in enumeration
     * order, which may be IPv4 or IPv6; returns null if there is none or on a SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            SentryLogcatAdapter.e(TAG, "WifiPreference IpAddress" + ex.toString());
        }
        return null;
    }

    /* Get the serial number */
    public static String getSerialNumber() {
        String sn = "";
        try {
            // SystemProperties is reached by reflection; invoke passes the Class as the receiver,
            // which is ignored for a static method.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            sn = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getSerialNumber(): err= " + e);
            // Any reflection failure gives an empty serial number.
            sn = "";
        }
        return sn;
    }

    public static String getMemoryUsage(Context context) {
        String line;
        String retValue = new String();
        try {
            // Keeps the ps header line (the one containing RSS) and each row whose text contains
            // this app's package name, each followed by a newline; on IOException the lines
            // gathered so far are returned.
            Process process = Runtime.getRuntime().exec("ps");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = in.readLine()) != null) {
                if (line.contains("RSS") || line.contains(context.getPackageName())) {
                    retValue += line + "\n";
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return retValue;
    }

    @SuppressLint("NewApi")
    public static long getTotalMemory(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        // totalMem is in bytes; getMemoryInfo divides it by 1024 to show KB.
        long totalMem = mi.totalMem;
        Log.d(TAG, "Memory total is " + totalMem + " Bytes");
        return totalMem;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        // Integer division to whole megabytes, e.g. 1,572,864,000 bytes gives 1500.
        long availSize = mi.availMem / (1024 * 1024);
        return availSize;
    }

    public static String getMemoryInfo(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        mActivityManager.getMemoryInfo(mi);

        // Unlike getAvailMemory, this reports KB as a float.
        float AvailMemNow = mi.availMem / 1024F;
        // Change since the previous call, e.g. 800000 KB now after 850000 KB before gives Inc
        // -50000.0.
        float IncMem = (AvailMemNow - mAvailMemSaved);
        String MemInfo = "MemInfo(KB): ";
        MemInfo += "Total:" + getTotalMemory(context) / 1024F + "   ";
        MemInfo += "Free:" + AvailMemNow + "   ";
        MemInfo += "Inc:" + IncMem;
        // Saved only after the string is built, so the next call compares against this reading.
        mAvailMemSaved = AvailMemNow;
        return MemInfo;
    }

    public static String getSystemProperty(String name) {
        String ret;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            ret = (String) get.invoke(c, name);
        } catch (Exception e) {
            Log.d(TAG, "getSystemProperty() error:", e);
            ret = "";
        } catch (Throwable t) {
            ret = "";
        }

        return ret;
    }

    public static void setSystemProperty(String name, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            // Failures are only logged; the caller is not told whether the value was set.
            set.invoke(c, name, value);
        } catch (Exception e) {
            Log.d(TAG, "setSystemProperty(): err= ", e);
        }
    }

    public static String getLocatelanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        Locale LOCALE = Locale.getDefault();
        // The language code comes from Locale.getDefault(), e.g. "en" or "zh".
        String language = LOCALE.getLanguage();

        Log.i(TAG, "my phone language is  " + language);
        return language;
    }

    public static String getSystemDeviceName() {
        // Joins seven Build fields with hyphens in a fixed order:
        // MANUFACTURER-MODEL-BRAND-PRODUCT-DEVICE-USER-DISPLAY.
        String name = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.BRAND + "-" + Build.PRODUCT + "-" + Build.DEVICE + "-" + Build.USER + "-" + Build.DISPLAY;

        return name;
    }
}
