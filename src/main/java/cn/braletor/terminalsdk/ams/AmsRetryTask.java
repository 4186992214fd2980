/*
 * Scheduled by the error case of AmsMessageHandler; reissues the authorization request through the
 * handler's client.
 */
package cn.braletor.terminalsdk.ams;

/**
 * @Description AmsRetryTask
 */
final class AmsRetryTask implements Runnable {

    final AmsMessageHandler handler;

    public AmsRetryTask(AmsMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.client.amsAuth();
    }
}
