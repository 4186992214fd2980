/*
 * Declares the two outcomes of one AMS licence check, each with a message string.
 */
package cn.braletor.terminalsdk.ams;

/**
 * Receives the AMS licence result: onSuccess with the final code (0 lets the app through), or
 * onError when the check could not be made.
 */
public interface AmsAuthLisitener {
    void onSuccess(int code, String msg);

    void onError(String msg);
}
