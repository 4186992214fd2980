/*
 * Runs asynchronous commands from bound clients and sends each result back as an ack. startCommand
 * starts a new thread per call, and execCommand does the blocking work on that thread: a core
 * download, a timed hold or an idle wait. The finished ack is posted to the main looper, where
 * sendAck hands it to MessengerManager and releases the IdleGuard locker that was taken when the
 * command started. Progress and file-lock notices from a core download reach every registered
 * client as "CoreDownload" and "FileLocked" events.
 */
package com.solvetra.jsview.loader.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.solvetra.jsview.common_tools.TimeOfWorld;
import com.solvetra.jsview.loader.coreupdater.CoreUpdater;
import com.solvetra.jsview.loader.intf.ParamsBuilder;

import util.CommonUtils;

public class AsyncApiManager {
    /**
     * Bound to the main looper, so acks and download events are always delivered on the main
     * thread, whichever worker thread produced them.
     */
    Handler mainHandler;
    MessengerManager messengerManager;
    Context context;

    public AsyncApiManager(Context context, MessengerManager messengerManager) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.messengerManager = messengerManager;
        this.context = context;
    }

    /**
     * Returns at once; the command runs on its own new thread. Several commands can run at the
     * same time, and their acks may arrive in any order, told apart by seqId.
     */
    public void startCommand(final String commandId, final Bundle params, final String clientName, final int seqId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatchCommand(commandId, params, clientName, seqId);
            }
        });
        thread.start();
    }

    private void dispatchCommand(String commandId, Bundle params, String clientName, int seqId) {
        execCommand(commandId, params, clientName, seqId);
    }

    public static class AsyncCallRequest {
        String commandId;
        String clientName;
        int seq;

        public AsyncCallRequest(String commandId, String clientName, int seq) {
            this.commandId = commandId;
            this.clientName = clientName;
            this.seq = seq;
        }
    }

    private void execCommand(String commandId, Bundle params, String clientName, int seqId) {
        AsyncCallRequest req = new AsyncCallRequest(commandId, clientName, seqId);
        // "WaitServiceIdle" takes no locker because it waits until the locker list is empty. Its
        // own locker would stay in that list until sendAck runs after the wait, so the wait could
        // never end.
        IdleGuard.Locker locker = commandId.equals("WaitServiceIdle") ? null : IdleGuard.getInstance().acquireLocker("AsyncApi");

        Bundle ackParams;
        Log.d("AsyncApiManager", "Do cmd id=" + commandId);
        // Result codes as built here: 0 for success, -1 when the core fetch returns nothing, and 1
        // for an unknown command id.
        switch (commandId) {
            case "testCommandAsync":
                synchronized("testCommandAsync") {
                    ackParams = CommandResult.make(0, ParamsBuilder.build(params.getString("0"), "msg1", 2f));
                }
                break;

            case "RequestRemoteJsvCoreV4":
                synchronized("RequestRemoteJsvCoreV4") {
                    CoreUpdater.CoreDownloadCallback callback = createDownloadCallback();
                    // Keys "0" and "1" are required. "2" and "3" may be missing and then pass
                    // null. The callback forwards progress and file-lock notices to clients while
                    // the download runs.
                    Bundle bundle = CoreManager.fetchRemoteCore(context, params.getString("0"), params.getString("1"),
                            params.getString("2", null), params.getString("3", null), callback);
                    if (bundle != null) {
                        ackParams = CommandResult.make(0, bundle);
                    } else {
                        ackParams = CommandResult.make(-1, null);
                    }
                }
                break;

            case "HoldService":
                synchronized("HoldService") {
                    // Sleeps the worker thread for params "0" milliseconds, 1000 by default, while
                    // holding a locker, so the service is not seen as idle during that time.
                    SystemClock.sleep(params.getInt("0", 1000));
                    ackParams = CommandResult.make(0, new Bundle());
                }
                break;

            case "WaitServiceIdle":
                // Waits for idle, sleeps 25 s, waits again, then sleeps 5 s, so the ack comes at
                // least 30 s after the call.
                synchronized("WaitServiceIdle") {
                    IdleGuard.getInstance().waitForIdle();
                    SystemClock.sleep(25000);
                    IdleGuard.getInstance().waitForIdle();
                    SystemClock.sleep(5000);
                    ackParams = CommandResult.make(0, new Bundle());
                }
                break;

            case "UpdateCoreUseTimeStamp":
                // Blocks this worker thread until TimeOfWorld is ready, with 15000 as the limit,
                // so the timestamp recorded for the core comes from TimeOfWorld.
                TimeOfWorld.waitForTimeReady(15000);
                long timeMs = TimeOfWorld.getTimeMs();
                CoreUpdater.getInstance().updateCoreUseTimeStamp(context, timeMs, params.getString("0"), params.getString("1"));
                ackParams = CommandResult.make(0, new Bundle());

                break;

            default:
                ackParams = CommandResult.make(1, null);
        }

        // The locker is handed to the ack, so it is released only after the reply has gone out on
        // the main thread, not when the worker finishes.
        mainHandler.post(() -> sendAck(commandId, req, ackParams, locker));
    }

    private CoreUpdater.CoreDownloadCallback createDownloadCallback() {
        return new CoreUpdater.CoreDownloadCallback() {
            @Override
            public void onProgress(int stepMax, int stepNow, long downTotal, long downNow, String info) {
                postProgress(stepMax, stepNow, downTotal, downNow, info);
            }

            @Override
            public String toStr() {
                return "BridgeCallback";
            }

            // Every notice is broadcast as "FileLocked". Note that durationMs is sent under the
            // key "TryCount".
            @Override
            public Bundle notifyLocked(String action, String path, String file, long sizeBytes, int durationMs) {
                Bundle params = new Bundle();
                params.putInt("FormatRev", 1);
                params.putString("Action", action);
                params.putString("Path", path);
                params.putString("File", file);
                params.putLong("SizeBytes", sizeBytes);
                // Uses integer division, so 5000 bytes becomes "4KB" and anything under 1024 bytes
                // becomes "0KB".
                params.putString("SizeKB", (sizeBytes / 1024) + "KB");
                params.putInt("TryCount", durationMs);
                messengerManager.fireEvent("FileLocked", params);

                // Only the "Wait" action gets a success bundle back; any other action returns null
                // to the updater.
                if (!action.equals("Wait")) {
                    return null;
                }

                return CommandResult.make(0, new Bundle());
            }
        };
    }

    /**
     * These static forwarders reach the private methods from outside the class and do nothing
     * beyond the call.
     */
    public static void reportProgress(AsyncApiManager instance, int stepMax, int stepNow, long downTotal, long downNow, String info) {
        instance.postProgress(stepMax, stepNow, downTotal, downNow, info);
    }

    public static void dispatchEvent(AsyncApiManager instance, Bundle bundle) {
        instance.sendCoreDownloadEvent(bundle);
    }

    public static void finishCommand(AsyncApiManager instance, String commandId, AsyncCallRequest req, Bundle ackParams, IdleGuard.Locker locker) {
        instance.sendAck(commandId, req, ackParams, locker);
    }

    public static void runCommand(AsyncApiManager instance, String commandId, Bundle params, String clientName, int seqId) {
        instance.dispatchCommand(commandId, params, clientName, seqId);
    }

    /**
     * Sends the ack before releasing the locker, so IdleGuard cannot report idle while a reply is
     * still pending.
     */
    private void sendAck(String commandId, AsyncCallRequest req, Bundle ackParams, IdleGuard.Locker locker) {
        CommonUtils.logDebug("Finished cmd id=", commandId, "AsyncApiManager");
        messengerManager.sendAsyncAck(req, ackParams);
        if (locker != null) {
            locker.release();
        }
    }

    private void postProgress(int stepMax, int stepNow, long downTotal, long downNow, String info) {
        Bundle params = new Bundle();

        params.putInt("FormatRev", 1);
        params.putInt("StepMax", stepMax);
        params.putInt("StepNow", stepNow);
        // Narrowed to int: byte counts above Integer.MAX_VALUE keep only their low 32 bits.
        params.putInt("DownTotal", (int)downTotal);
        params.putInt("DownNow", (int)downNow);
        params.putString("Info", info);

        // Runs on a download thread, so the event is posted to the main looper instead of being
        // fired here.
        mainHandler.post(() -> sendCoreDownloadEvent(params));
    }

    private void sendCoreDownloadEvent(Bundle params) {
        messengerManager.fireEvent("CoreDownload", params);
    }
}
