/*
 * Counts down 60 seconds in steps of 985 ms and reports to the error window's handler. Each tick
 * sends what 2000 with the seconds left, and the finish sends what 1000.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.os.CountDownTimer;
import android.os.Message;

import cn.braletor.terminalsdk.base.CibnBase;

final class CountdownTimer extends CountDownTimer {
    public CountdownTimer(AmsShowErrorWindow owner) {
        super(60000L, 985L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        owner.getHandler().sendEmptyMessage(1000);
    }

    @Override
    public final void onTick(long leftTime) {
        // Ticks are dropped while CibnBase.mContext is null.
        if (CibnBase.mContext != null) {
            Message msg = new Message();
            msg.what = 2000;
            // The cast applies to the sum before the integer division, and the extra 15 ms rounds
            // up a slightly early tick: at 59015 ms left, 59030 / 1000 gives 59.
            msg.arg1 = (int) (leftTime + 15) / 1000;
            owner.getHandler().sendMessage(msg);
        }

    }

    private final AmsShowErrorWindow owner;
}
