/*
 * Gets a request's body or its error text.
 */
package cn.braletor.terminalsdk.base.jni;

/*
 * Stand-in for the Java front of the terminal SDK's native library (libsdk.so): the listener
 * that the native request calls answer.
 */
public interface HttpResponseListener {
    void onSuccess(String response);

    void onError(String error);
}
