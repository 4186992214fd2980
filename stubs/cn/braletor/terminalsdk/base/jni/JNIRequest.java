/*
 * openSdkState has an empty body.
 */
package cn.braletor.terminalsdk.base.jni;

/*
 * Stand-in for the Java front of the terminal SDK's native library (libsdk.so): the SDK state
 * calls. No native library runs here, so it reports no library version.
 */
public class JNIRequest {
    private static final JNIRequest instance = new JNIRequest();

    public static JNIRequest getInstance() {
        return instance;
    }

    public void openSdkState() {
    }

    /** The version of the loaded native library: none. */
    public String comcaMgmtGetSover() {
        return "";
    }
}
