/*
 * Handles synchronous calls from the host and returns a result Bundle directly on the calling
 * thread. Each call holds an IdleGuard Locker while it runs, so the service is not seen as idle
 * and no shutdown is triggered mid-call. Result codes are 0 for handled commands and 1 for unknown
 * ids.
 */
package com.solvetra.jsview.loader.core;

import android.content.Context;
import android.os.Bundle;

import com.solvetra.jsview.loader.intf.ParamsBuilder;

public class SyncApiManager {
    MessengerManager messengerManager;

    public SyncApiManager(Context ctx, MessengerManager messenger) {
        messengerManager = messenger;
    }

    public Bundle handleSyncCall(String commandId, Bundle bundle) {
        // getInstance must already be initialised; LoaderCoreImpl's constructor does this.
        IdleGuard.Locker locker = IdleGuard.getInstance().acquireLocker("SyncApi");

        Bundle ret;
        try {
            switch (commandId) {
                case "testCommand":
                    ret = CommandResult.make(0, ParamsBuilder.build(bundle.getString("0"), "msg0", 1f));
                    break;

                case "testCommandRequestEvent": {
                    // Fires an event named by "0" with a payload built from "1" to every
                    // registered client before returning.
                    Bundle response = ParamsBuilder.build(bundle.getString("1"));
                    messengerManager.fireEvent(bundle.getString("0"), response);
                    ret = CommandResult.make(0, null);
                }
                break;

                case "EnableDebugFlags":
                    CoreManager.setDebugFlags(bundle.getString("0"));
                    ret = CommandResult.make(0, null);
                    break;

                default:
                    ret = CommandResult.make(1, null);
            }
        } finally {
            // Released even when a command throws, so a failed call cannot keep the service from
            // going idle.
            locker.release();
        }

        return ret;
    }
}
