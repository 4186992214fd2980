/*
 * Runs the system logcat tool as a child process so this app's log lines can be written to a file,
 * using static fields shared by every caller. startLogcatCapture opens the file writer and the
 * process, then starts two LogcatRunnable threads. stopLogcatCapture destroys the process and
 * closes the writer, and flush pushes buffered text out. All three methods are synchronized on the
 * class, and isCapturing makes a repeated start or an early stop only log a warning.
 */
package com.pelravo.js_view_app.util;

import android.os.Build;
import android.util.Log;

import io.sentry.instrumentation.file.SentryFileWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import io.sentry.android.core.SentryLogcatAdapter;

public class LogcatCapture {
    private static final String TAG = "LogcatCapture";
    /**
     * Set only after the process launches, so an IOException during start leaves it false and a
     * later start can try again.
     */
    static boolean isCapturing;
    static Process logcatProcess;
    private static File sLogFile;
    static BufferedWriter writer;

    public static synchronized void startLogcatCapture( File logFile) {
        if (isCapturing) {
            SentryLogcatAdapter.w(TAG, "Logcat capture is already running.");
            return;
        }

        sLogFile = logFile;

        // On API 24 and above the command gets --pid with this process's id, which limits output
        // to it; below that there is no pid filter and the whole main buffer is read.
        boolean newerThanKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        List<String> commandList = new ArrayList<String>();
        commandList.add("/system/bin/logcat");
        commandList.add("-b");
        commandList.add("main");
        commandList.add("-v");
        commandList.add("threadtime");
        if (newerThanKitkat) {
            commandList.add("--pid");
            commandList.add(Integer.toString(android.os.Process.myPid()));
        }

        // The filter *:D keeps every tag at debug priority or higher and drops verbose lines.
        commandList.add("*:D");

        try {

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            writer = new BufferedWriter(new SentryFileWriter(logFile));



            logcatProcess = new ProcessBuilder(commandList)
                    .start();

            isCapturing = true;

            // reader threads for the logcat process output
            new Thread(new LogcatRunnable(1, 0)).start();
            new Thread(new LogcatRunnable(0, 0)).start();
            Log.d(TAG, "Logcat capture started.");
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "Failed to start logcat capture", e);
        }
    }

    public static synchronized void stopLogcatCapture() {
        if (!isCapturing) {
            SentryLogcatAdapter.w(TAG, "Logcat capture is not running.");
            return;
        }

        try {
            if (logcatProcess != null) {
                logcatProcess.destroy();
            }
            if (writer != null) {
                writer.flush();
                writer.close();
                writer = null;
            }
            isCapturing = false;
            Log.d(TAG, "Logcat capture stopped.");
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "Failed to stop logcat capture", e);
        }
    }
    static synchronized void flush() {

        // Reads the field once into a local so the null check and the flush act on the same
        // writer.
        BufferedWriter writer2 = writer;
        if (writer2 != null) {
            try {
                writer2.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
