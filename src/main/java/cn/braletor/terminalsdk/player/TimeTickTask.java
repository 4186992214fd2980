/*
 * A Runnable that takes the playback position when it is created and, on a worker thread, writes
 * the client's active collector to the database.
 */
package cn.braletor.terminalsdk.player;

import cn.braletor.terminalsdk.base.utils.Lg;

final class TimeTickTask implements Runnable {

    final long position;

    final PlayerClient client;

    public TimeTickTask(PlayerClient client, long currentPosition) {
        this.client = client;
        this.position = currentPosition;
    }

    @Override
    public final void run() {
        Lg.d("PlayerClient",
                "ACTION_TIME_TICK");
        if (client.logTools != null) {
            // Flushes only when a collector exists and has started logging.
            if (client.logTools.isLogStart) {
                client.logTools.realBeforeSeekOrPreMinTime(position);
                client.logTools.setPlayerCurrentPosition(position);
                // When bufpause is set, the loading interval is closed before the write and
                // reopened after it.
                if (client.bufpause)
                    client.logTools.playerLoadingTime_end_A();
                client.logTools.writeLogToDb();
                if (client.bufpause)
                    client.logTools.playerLoadingNum_start_A();
            }
        }
    }
}
