/*
 * Runnable whose mode picks one of two loops, both governed by the static
 * LogcatCapture.isCapturing flag. Mode 0 flushes the capture once a second, and any other mode
 * pumps lines from LogcatCapture.logcatProcess into LogcatCapture.writer. Both loops end after
 * capturing is switched off.
 */
package com.pelravo.js_view_app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import io.sentry.android.core.SentryLogcatAdapter;

public final class LogcatRunnable implements Runnable {
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Flush the captured log once a second while capturing is on
                try {
                    // The first flush comes only after a one-second wait, and an interrupt during
                    // any sleep ends the loop.
                    Thread.sleep(1000);
                    while (LogcatCapture.isCapturing) {
                        LogcatCapture.flush();
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // Copy logcat output line by line into the capture writer
                BufferedReader br = null;
                try {
                    String line;
                    br = new BufferedReader(new InputStreamReader(LogcatCapture.logcatProcess.getInputStream()));
                    // readLine runs before the flag test, so a line read after capturing stops is
                    // never written, and a blocked read keeps the loop waiting until logcat prints
                    // again or its stream ends.
                    while ((line = br.readLine()) != null && LogcatCapture.isCapturing) {
                        synchronized (LogcatCapture.class) {
                            LogcatCapture.writer.write(line);
                            LogcatCapture.writer.newLine();
                        }
                    }
                } catch (IOException e) {
                    SentryLogcatAdapter.e("LogcatCapture", "Error reading logcat output", e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e2) {
                            SentryLogcatAdapter.e("LogcatCapture", "Error closing logcat reader", e2);
                        }
                    }
                }
                return;
            }
        }
    }

    public int mode;

    public LogcatRunnable(int mode) {
        this.mode = mode;
    }

    public LogcatRunnable(int mode, int marker) {
        // Any mode other than 1 becomes 0.
        this(mode != 1 ? 0 : 1);
    }
}
