/*
 * Gathers hardware, OS and app facts from Build, system services, /proc and /sys files and network
 * interfaces, and builds a lasting device identifier. getDeviceId(Context, boolean) looks the
 * identifier up in Settings.System, Settings.Global, SharePrefUtils and CibnBase.persistentConfig
 * in that order. When none holds a usable value, it builds one from the UTDeviceS utdid plus a
 * wired MAC, a wireless MAC or a hashed random UUID, and writes it back through saveDeviceId. MAC
 * lookups fall through a chain of sources: getLanMac tries the eth0 interface and then its sysfs
 * file, and getWifiMac picks an interface-based or WifiManager path by SDK level. Many lookups
 * swallow exceptions and return a placeholder such as "", "unknown", 0 or null instead of
 * throwing.
 */
package cn.braletor.terminalsdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.braletor.terminalsdk.base.CibnBase;

import com.shell.utdid3.device.UTDeviceS;

import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {
    private final String UtdidDefaultValue = "ffffffffffffffffffffffff";//utdid默认值
    public final String DEVICEIDKEY = "terminal_device_id";// 设备唯一标示 key
    /**
     * Placeholder addresses in both colon and dash form; isErrorMac compares against them
     * case-insensitively, and a match is treated as no usable wireless address.
     */
    private final String error_mac1 = "02:00:00:00:00:00";
    private final String error_mac2 = "00:00:00:00:00:00";
    private final String error_mac3 = "02-00-00-00-00-00";
    private final String error_mac4 = "00-00-00-00-00-00";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance so concurrent first calls
     * cannot build two instances.
     */
    private static DeviceUtils instance;
    public static String getDeviceModel() {
        return Build.MODEL == null ? "unknown" : Build.MODEL;
    }
    public static synchronized DeviceUtils getInstance() {
        if (instance == null)
            instance = new DeviceUtils();
        return instance;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER;
    }

    /**
     * Shorthand that also writes to persistentConfig; used when a freshly generated id must reach
     * every store.
     */
    private void saveDeviceId(Context context, String deviceId) {
        saveDeviceId(context, deviceId, true);
    }

    /**
     * 保存设备唯一标识
     *
     * @param context
     * @param lanMac     设备唯一标识
     * @param usePersist 是否同时保存到persistentConfig
     */
    private void saveDeviceId(Context context, String lanMac, boolean usePersist) {
        // Each store is written in its own guard, so a refused permission or a failing provider
        // for one store does not stop the others from being updated.
        try {
            // Settings.System is written only with WRITE_SETTINGS and Settings.Global only with
            // WRITE_SECURE_SETTINGS, matching the permission checks getDeviceId makes before
            // reading them back.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                Settings.System.putString(context.getContentResolver(), DEVICEIDKEY,
                        lanMac);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            try {
                Settings.Global.putString(context.getContentResolver(), DEVICEIDKEY,
                        lanMac);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Passing false avoids rewriting persistentConfig when the value was just read from it.
        if (usePersist) {
            try {
                CibnBase.persistentConfig.putString(DEVICEIDKEY, lanMac);
                CibnBase.persistentConfig.commit();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }

        // This last write sits outside any try block, so a failure here reaches the caller.
        SharePrefUtils.saveString(DEVICEIDKEY, lanMac);
    }

    /**
     * 判断是否错误的mac
     *
     * @param mac
     * @return
     */
    private boolean isErrorMac(final String mac) {
        if (mac.equalsIgnoreCase(error_mac1) || mac.equalsIgnoreCase(error_mac2) || mac.equalsIgnoreCase(error_mac3) || mac.equalsIgnoreCase(error_mac4)) {
            return true;
        }
        return false;
    }

    // 获取Wlan的Mac地址
    public String getWlanMac(Context context) {
        return getWifiMac(context);
    }

    /**
     * 获取wifi的mac地址
     */
    private String getWifiMacDefault(WifiManager wm) {
        // Returns "" when there is no connection info, and may return whatever the platform
        // reports, including null.
        WifiInfo info = wm.getConnectionInfo();
        if (info == null)
            return "";
        String macStr = info.getMacAddress();
        return macStr;
    }

    public String getWifiMac(Context context) {
        // Android 6.0及以上系统时获取的wifi地址
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String mac = getWlanMac2();
            return mac;

        }
        // 6.0以下系统直接获取WIFI地址
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String str = getWifiMacDefault(wifi);
            if (!TextUtils.isEmpty(str))
                return str;
        } catch (Throwable thr) {
        }
        // Returned both for an empty result and for any exception, so callers get "unknown" rather
        // than "" when nothing is found.
        return "unknown";
    }

    /**
     * 通过网络接口获取wlan0的mac地址
     * 
     * @return mac地址
     */
    public String getMacAddr() {
        String macAddr = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered, and the loop stops after it.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // If wlan0 has no hardware address, "" is returned at once, without looking at
                // other interfaces.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %X on a Byte adds 256 to negative values, so bytes {0, 26, -86} become
                    // "00:1A:AA:" before the trailing colon is removed, giving uppercase
                    // colon-separated pairs.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddr = res1.toString();
                break;
            }
        } catch (Throwable e) {
        }
        return macAddr;
    }

    /**
     * 获取eth0的mac地址
     * 
     * @return mac地址
     */
    private String _getLocalEthernetMacAddress() {
        String strMac = null;
        try {
            Enumeration<?> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface anInterface = (NetworkInterface) en.nextElement();
                // Matches on the display name eth0 and stops at the first such interface; strMac
                // stays null if none exists or it has no hardware address.
                String name = anInterface.getDisplayName();
                if (name != null ? name.equals("eth0") : false) {
                    byte[] mac = anInterface.getHardwareAddress();
                    strMac = _convertToMac(mac);
                    if (strMac != null && strMac.startsWith("0:")) {
                        strMac = "0" + strMac;
                    }
                    break;
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strMac;

    }

    private String _getEthMacAddress2() {
        // Fallback for wired MAC when the interface lookup yields nothing; returns "" when the
        // file is missing or unreadable.
        String address = _loadFileAsString("/sys/class/net/eth0/address");
        if (address == null)
            return "";
        address = address.toUpperCase();
        // 17 characters fit six hex pairs plus five separators, so a read of "aa:bb:cc:dd:ee:ff\n"
        // becomes "AA:BB:CC:DD:EE:FF" with the newline dropped.
        if (address.length() > 17) {
            address = address.substring(0, 17);
        }
        return address;
    }

    /**
     * Returns null both when the file is absent and on any read exception; the whole content is
     * returned, newlines included.
     */
    private String _loadFileAsString(String fileName) {
        try {
            if (!(new File(fileName).exists())) {
                return null;
            }
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new SentryFileReader(fileName));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
            return fileData.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Formats as lowercase hex, unlike the uppercase sysfs and %02X paths, so the same card can
     * yield ids that differ in letter case depending on which source answered.
     */
    private String _convertToMac(byte[] mac) {
        if ((mac == null) || (mac.length == 0)) {
            return null;
        }
        StringBuilder strMac = new StringBuilder();

        for (int i = 0; i < mac.length; i++) {
            // Bytes are signed, so negative values get 256 added: -86 gives 170, printed "aa",
            // while 5 gets a leading zero and prints "05".
            int value = mac[i];
            if (value >= 0 && value < 16) {
                strMac.append("0" + Integer.toHexString(value));
            } else if (value >= 16) {
                strMac.append(Integer.toHexString(value));
            } else {
                strMac.append(Integer.toHexString(256 + value));
            }
            if (i != mac.length - 1) {
                strMac.append(":");
            }
        }
        return strMac.toString();
    }

    public String getLanMac() {
        try {
            String macLan = "";
            if (!TextUtils.isEmpty(macLan)) {
                return "";
            } else {
                // The interface result is preferred; the sysfs file is read only when it is null
                // or empty.
                macLan = _getLocalEthernetMacAddress();
                if (TextUtils.isEmpty(macLan)) {
                    macLan = _getEthMacAddress2();
                }
            }
            // Never returns null: a missing address from both sources, or an exception, gives "".
            if (macLan == null) { return ""; }
            return macLan;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Tries wired, then wireless, then any interface; the result can still be null when
     * useJavaInterFace finds no interface with an address.
     */
    public String getMac(Context context){
        String mac = getLanMac();
        if(null == mac || mac.equals("")){
            mac = getWlanMac(context);
            if(null == mac || mac.equals("") || mac.equals("unknown")){
                mac = useJavaInterFace();
            }
        }
        return mac;
    }

    private String getMacAddress() {
        // Starts as the colon-form placeholder that isErrorMac rejects, so a missing sysfs file
        // yields a value getDeviceId skips; readLine can also make it null for an empty file.
        String strMac = "02:00:00:00:00:00";
        try {
            File test = new File("/sys/class/net/wlan0/address");
            if (test.exists()) {
                SentryFileReader in = new SentryFileReader(test);
                BufferedReader buff = new BufferedReader(in);
                strMac = buff.readLine();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strMac;
    }

    /**
     * 获取wlan地址
     */
    public String getWlanMac2() {

        // 方案一
        String macAddress = getMacAddr();
        // Interface lookup first; the sysfs read runs only when wlan0 reported nothing.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        // 方案二
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String macAddressNew = getMacAddress();
            if (!TextUtils.isEmpty(macAddressNew)) {
                return macAddressNew;
            }
        }
        return "unknown";
    }

    // 空字符串返回0，否则返回长度的个位数
    private int checkString(String s) {
        // Example: a BOARD of length 7 contributes 7, one of length 12 contributes 2, and a null
        // or empty field contributes 0.
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else {
            return s.length() % 10;
        }
    }

    /**
     * 根据Build信息生成唯一编号
     */
    public String getUniqueId() {
        // Interleaves single length digits with raw Build strings; any null field is concatenated
        // as the text "null" by Java string concatenation.
        return "epg" + checkString(Build.BOARD) + Build.HOST + checkString(Build.MODEL) + Build.BRAND
                + checkString(Build.DEVICE) + Build.MANUFACTURER + checkString(Build.CPU_ABI) + Build.CPU_ABI2
                + checkString(Build.PRODUCT);
    }

    /**
     * 获取设备的系统版本
     */
    public String getSystemVersion() {
        // Defaults to the numeric API level, such as "28", and is replaced by the release name,
        // such as "9", whenever that is non-empty.
        String sysVersion = String.valueOf(Build.VERSION.SDK_INT);
        try {
            String str = Build.VERSION.RELEASE;
            if (str != null && !str.equals("")) {
                sysVersion = str;
            }
        } catch (Throwable e) {
            // ignore
        }
        return sysVersion;
    }

    public String initScreenInfo(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        // Produces "1920X1080"-style text from the resource display metrics, while
        // getScreenResolution uses "1920 * 1080" from the default display.
        String info = dm.widthPixels + "X" + dm.heightPixels;
        return info;
    }

    // 读取/proc/meminfo第一行的总内存(kB)，换算为字节
    public long getRamMemory() {
        long lSize = 0L;
        try {
            File file = new File("/proc/meminfo");
            SentryFileReader fInputStream = new SentryFileReader(file);
            BufferedReader bReader = new BufferedReader(fInputStream, 8192);
            // Only the first line is used, for example "MemTotal: 2048000 kB"; splitting on
            // whitespace gives ["MemTotal:", "2048000", "kB"].
            String meminfo = bReader.readLine();
            String[] arrayOfString = meminfo.split("\\s+");
            for (String num : arrayOfString) {
                // The loop body runs once: token 1 is parsed as kB and multiplied by 1024, so
                // 2048000 becomes 2097152000 bytes; an IOException leaves 0.
                int i = Integer.valueOf(arrayOfString[1]).intValue();

                lSize = i * 1024L;
                bReader.close();
                break;
            }
        } catch (IOException ex) {
        }
        return lSize;
    }

    /**
     * 获取data分区总存储大小
     * 
     * @return 单位为字节
     */
    public long getRomMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total capacity, not free space: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        return totalBlocks * blockSize;
    }

    public String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return width + " * " + height;
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public int getAndroidOSVersion() {
        int osVersion;
        try {
            // Parses the string API level; anything unparsable yields 0.
            osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (Exception e) {
            osVersion = 0;
        }
        return osVersion;
    }

    public String getDeviceName() {
        // Same source as the static getDeviceModel, but a null model gives "" here and "unknown"
        // there.
        return null == android.os.Build.MODEL ? "" : android.os.Build.MODEL;
    }

    // 设备产品名
    public String getProductName() {
        return null == android.os.Build.PRODUCT ? "unknown" : android.os.Build.PRODUCT;
    }

    // 系统版本信息
    public String getVersionName() {
        return null == android.os.Build.VERSION.RELEASE ? "" : android.os.Build.VERSION.RELEASE;
    }

    private String loadReaderAsString(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads in 4096-char chunks until read returns a negative count at end of stream.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * 通过指定文件名 读取文件内容
     * 
     * @param fileName
     *            文件名
     * @return 该文件的内容
     */
    private String loadFileAsString(String fileName) throws IOException {
        // Unlike _loadFileAsString, this throws on a missing or unreadable file instead of
        // returning null.
        Reader reader = new SentryFileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    public String useJavaInterFace() {
        String _mac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The loop does not break, so the result is the address of the last interface in
            // enumeration order with a non-empty hardware address, or null if none has one.
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                _mac = buf.toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return _mac;
    }

    /**
     * 获取经SHA1处理的设备唯一标识
     */
    public String getDeviceId(Context context){
        // The raw id is stored and read back unchanged; only the returned value is passed through
        // HmacSha256AddSign.getSHA1, so each call hashes the stored id again.
        String utdid = getDeviceId(context,true);
        utdid = HmacSha256AddSign.getSHA1(utdid);
        Lg.d("tid========"+utdid);
        return utdid;
    }
    /**
     * 获取设备唯一标识deviceId，依次从Settings.System、Settings.Global、SharePrefUtils、persistentConfig中读取，
     * 都取不到时由utdid拼接有线mac、无线mac或UUID的MD5生成并保存；出现异常时使用UUID的MD5。
     *
     * @param context
     * @param useSysPersist 未使用
     * @return
     */
    public String getDeviceId(Context context, boolean useSysPersist) {

        try {
            String deviceId = "";
            // Settings.System is read only when WRITE_SETTINGS is granted, the same permission
            // saveDeviceId needs to write it.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    deviceId = android.provider.Settings.System.getString(context.getContentResolver(),
                            DEVICEIDKEY);

                    Lg.d(new StringBuilder().append("CIBN DEVICEID from ").append("Settings.System = ").append(TextUtils.isEmpty(deviceId) ? "" : deviceId).toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            try {
                // Each later source is tried only while the id is still empty or equals the
                // default utdid, which counts as missing.
                if (TextUtils.isEmpty(deviceId) || isDefaultUtdidValue(deviceId)) {
                    if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                        deviceId = android.provider.Settings.Global.getString(context.getContentResolver(),
                                DEVICEIDKEY);

                        Lg.d(new StringBuilder().append("CIBN DEVICEID from ").append("Settings.Global = ").append(TextUtils.isEmpty(deviceId) ? "" : deviceId).toString());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(deviceId) || isDefaultUtdidValue(deviceId)) {
                deviceId = SharePrefUtils.getString(DEVICEIDKEY, "");
                Lg.d(new StringBuilder().append("CIBN DEVICEID from ").append("SharePrefUtils = ").append(TextUtils.isEmpty(deviceId) ? "" : deviceId).toString());
            }

            if (TextUtils.isEmpty(deviceId) || isDefaultUtdidValue(deviceId)) {
                try {
                    deviceId = CibnBase.persistentConfig.getString(DEVICEIDKEY);

                    Lg.d(new StringBuilder().append("CIBN DEVICEID from ").append("persistentConfig = ").append(TextUtils.isEmpty(deviceId) ? "" : deviceId).toString());
                    // An id found only in persistentConfig is copied to the other stores without
                    // writing persistentConfig again, so later calls can stop at an earlier
                    // source.
                    if (!TextUtils.isEmpty(deviceId)) {
                        // 将persistentConfig中的deviceid同步保存到其他位置
                        saveDeviceId(context, deviceId, false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(deviceId) && !isDefaultUtdidValue(deviceId)) {
                Lg.d(new StringBuilder().append("CIBN DEVICEID = ").append(deviceId).toString());
                return deviceId;
            } else {
                // The generated id starts with the utdid, or "" when UTDeviceS returns nothing,
                // and gets exactly one suffix below.
                String utdid = UTDeviceS.getUtdid(context);
                utdid = TextUtils.isEmpty(utdid) ? "" : utdid;
                Lg.d(new StringBuilder().append("CIBN utdid = ").append(utdid).toString());
                deviceId = utdid;
                Lg.d(new StringBuilder().append("utdid : ").append(deviceId).toString());

                // 有线Mac地址
                String lanmac = getLanMac();
                // getLanMac never returns null, so an empty check is enough; the wired MAC wins
                // over the wireless one.
                if (!TextUtils.isEmpty(lanmac)) { // 不为空
                    deviceId += lanmac;
                    Lg.d(new StringBuilder().append("CIBN DEVICEID(utdid+lanmac) = ").append(lanmac).toString());

                    saveDeviceId(context, deviceId);
                    return deviceId;
                }

                // 无线Mac地址
                String wifimac = getWlanMac(context);
                // getWlanMac reports "unknown" rather than empty when no address is found, and
                // that text passes both checks, so it is appended as the suffix.
                if (!TextUtils.isEmpty(wifimac) && !isErrorMac(wifimac)) { // 不为空且不为错误的mac地址
                    deviceId += wifimac;

                    Lg.d(new StringBuilder().append("CIBN DEVICEID(utdid+wifimac) = ").append(deviceId).toString());

                    saveDeviceId(context, deviceId);
                    return deviceId;
                }

                // 生成一个唯一的标识
                String uuidmd5 = MD5FileUtil.getMD5(UUID.randomUUID().toString()); // 生成UUID字符串

                deviceId += uuidmd5;
                Lg.d(new StringBuilder().append("CIBN DEVICEID(utdid+UUID) = ").append(deviceId).toString());

                saveDeviceId(context, deviceId);
                return deviceId;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached only after an exception in the lookup or build steps; this id is the UUID hash
        // alone, without the utdid prefix.
        String uuidmd5 = MD5FileUtil.getMD5(UUID.randomUUID().toString()); // 生成UUID字符串
        Lg.d(new StringBuilder().append("CIBN DEVICEID(java.util.UUID.randomUUID) = ").append(uuidmd5).toString());

        saveDeviceId(context, uuidmd5);
        return uuidmd5;
    }

    /**
     * 是否是默认的utdid,
     *
     * @param utdid
     * @return
     */
    private final boolean isDefaultUtdidValue(String utdid) {
        // Case-insensitive, so an upper-case copy of UtdidDefaultValue is also treated as unset.
        if (UtdidDefaultValue.equalsIgnoreCase(utdid)) {
            return true;
        }
        return false;
    }

    // 获取软件包名
    public synchronized String getPackageName(Context context){
        try {
            // Returns null if the package lookup throws.
            PackageInfo  packageInfo =
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;

        } catch (Exception e) {
            e.printStackTrace();
        }
       return null;
    }

    // 名称
    public  synchronized String getAppName(Context context){
        String appName="";
        try {
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(context.getPackageName(), 0);

            try {
                // Label sources are tried in order (loadLabel, labelRes via the context,
                // getApplicationLabel, labelRes via PackageInfo), each only while the name is
                // still empty; an exception at any step, such as an unresolvable label resource,
                // skips the rest and yields "".
                CharSequence csAppName = mApplicationInfo.loadLabel(mPackageManager);
                if (csAppName != null) {
                    appName = String.valueOf(csAppName);
                }
                if (appName == null || appName.equals("")) {
                    appName = context.getString(context.getApplicationInfo().labelRes);
                }
                if (appName == null || appName.equals("")) {
                    csAppName = mPackageManager.getApplicationLabel(mApplicationInfo);
                    if (csAppName != null) {
                        appName = String.valueOf(csAppName);
                    }
                }
                if (appName == null || appName.equals("")) {
                    int labelId = mPackageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;

                    appName = context.getResources().getString(labelId);
                }
                if (appName != null) {
                    return appName;
                }
                // Reached only if appName is null after the label steps; it falls back to the
                // application class name when that is set.
                appName = mApplicationInfo.name;
                if (appName != null) {

                    return appName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // 获取软件版本名
    public synchronized String getVersionName(Context context){
        try {
            PackageInfo  packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns null if the lookup throws; versionName can also be null when the package
            // declares none.
            String versionname = packageInfo.versionName;
            return versionname;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //版本Code
    public String getVersionCode(Context context){
    	// A null context or an unknown package both give "1"; otherwise the integer versionCode is
    	// returned as decimal text.
    	if(context==null){
	            return "1";
	        }
        PackageManager packageParser = context.getPackageManager();
        String pkName = context.getPackageName();
        int versionCode=1;
		try {
			versionCode = packageParser.getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(versionCode);
    }


}
