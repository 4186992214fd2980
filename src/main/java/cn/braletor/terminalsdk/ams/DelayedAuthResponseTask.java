/*
 * Holds an authorization response until AmsHttpResponseListener's delay elapses, then parses it on
 * the main handler through distinguishAuthCode.
 */
package cn.braletor.terminalsdk.ams;

/**
 * @Description DelayedAuthResponseTask
 */
final class DelayedAuthResponseTask implements Runnable {

    final AmsHttpResponseListener listener;
    final String response;

    public DelayedAuthResponseTask(AmsHttpResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        listener.client.distinguishAuthCode(response);
    }
}
