package cn.braletor.terminalsdk.https;

/**
 * Callback pair that receives the URL together with either the body text or a BaseException.
 */
public interface HttpsResponseListener {
     void onSuccess(String url, String response);
     void onError(String url, BaseException exception);
}
