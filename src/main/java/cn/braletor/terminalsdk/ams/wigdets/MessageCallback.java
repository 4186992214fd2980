/*
 * Runs the countdown's UI updates on the handler's thread. Tick messages label the button and save
 * the seconds for rebuilds. The finish message shows zero and schedules ExitRunnable one second
 * later.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.os.Handler;
import android.os.Message;

final class MessageCallback implements Handler.Callback {
    public MessageCallback(AmsShowErrorWindow owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                owner.setButtonTextOf("0s后应用将关闭");
                owner.getHandler().postDelayed(new ExitRunnable(this), 1000L);
                break;
            case 2000:
                owner.setButtonTextOf(msg.arg1 + "s后应用将关闭");
                owner.setCountdownSeconds(msg.arg1);
                break;
        }
        // The Handler is built without its own handleMessage override, so returning false adds no
        // further handling.
        return false;
    }

    final AmsShowErrorWindow owner;
}
