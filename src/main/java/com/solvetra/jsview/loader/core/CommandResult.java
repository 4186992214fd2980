/*
 * Builds the reply Bundle of a command. A null data Bundle is stored as is under ack_data.
 */
package com.solvetra.jsview.loader.core;

import android.os.Bundle;

/**
 * The answer of a loader command as LoaderClient.AckInfo reads it: "ack_status" and "ack_data".
 */
public final class CommandResult {
    private CommandResult() {
    }

    public static Bundle make(int status, Bundle data) {
        Bundle result = new Bundle();
        result.putInt("ack_status", status);
        result.putBundle("ack_data", data);
        return result;
    }
}
