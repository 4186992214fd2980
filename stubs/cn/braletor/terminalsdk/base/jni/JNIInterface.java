/*
 * Keeps the last readable InitJNI settings for HttpRequest; handles count up from 1, and
 * unreadable input gives 0.
 */
package cn.braletor.terminalsdk.base.jni;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/*
 * Stand-in for the Java front of the terminal SDK's native library (libsdk.so): InitJNI hands the
 * SDK's settings (JNIConfig as JSON) to the native side. The stand-in keeps them for the native
 * calls of HttpRequest and returns a handle, or 0 when the settings cannot be read.
 */
public class JNIInterface {
    private static final JNIInterface instance = new JNIInterface();
    private static volatile JSONObject config = new JSONObject();
    private static long nextHandle = 1;

    public static JNIInterface getInstance() {
        return instance;
    }

    public synchronized long InitJNI(int type, String configJson, int length) {
        try {
            JSONObject parsed = JSON.parseObject(configJson);
            if (parsed == null) {
                return 0;
            }
            config = parsed;
            return nextHandle++;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The settings of the last InitJNI. */
    static JSONObject config() {
        return config;
    }
}
