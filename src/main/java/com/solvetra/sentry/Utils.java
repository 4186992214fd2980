/*
 * Collects recent logcat output of the current process by running the logcat binary once per
 * buffer and appending each result under a header line. getLogcat picks which buffers to read.
 * getLogcatByBufferName builds the command, filters by pid either through logcat itself or by
 * matching text, and only logs failures.
 */
package com.solvetra.sentry;

import util.CommonUtils;

import android.os.Build;
import android.text.TextUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	private static final String TAG = "AppStore";

	public static String getLogcat(int mainLines, int systemLines, int eventsLines) {
		int myPid = android.os.Process.myPid();

		StringBuilder sb = CommonUtils.newBuilderWith("logcat:\n");
		// A count of zero or less skips that buffer. main keeps debug and above, system keeps
		// warnings and above, and events keeps info and above.
		if (mainLines > 0)
			getLogcatByBufferName(myPid, sb, "main", mainLines, 'D');
		if (systemLines > 0)
			getLogcatByBufferName(myPid, sb, "system", systemLines, 'W');
		if (eventsLines > 0)
			getLogcatByBufferName(myPid, sb, "events", eventsLines, 'I');

		return sb.append("\n").toString();
	}

	private static void getLogcatByBufferName(int myPid, StringBuilder sb, String buffer, int lines, char priority) {
		boolean supportPid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		String myPidStr = Integer.toString(myPid);
		String pidFilter = CommonUtils.concat3(" ", myPidStr, " ");
		List<String> cmdList = new ArrayList<>();
		cmdList.add("/system/bin/logcat");
		cmdList.add("-b");
		cmdList.add(buffer);
		cmdList.add("-d");
		cmdList.add("-v");
		cmdList.add("threadtime");
		cmdList.add("-t");
		if (!supportPid) {
			// read more lines, since lines of other processes are filtered out afterwards
			lines *= 1.2;
		}
		// The compound assignment truncates back to int, so 200 becomes 240.
		cmdList.add(Integer.toString(lines));
		if (supportPid) {
			cmdList.add("--pid");
			cmdList.add(myPidStr);
		}
		cmdList.add("*:" + priority);
		Object[] filter = cmdList.toArray();

		sb.append("--------- tail end of log ").append(buffer).append(" (").append(TextUtils.join(" ", filter)).append(")\n");
		BufferedReader reader = null;
		try {
			Process process = new ProcessBuilder().command(cmdList).start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String debInfo;
			while ((debInfo = reader.readLine()) != null) {
				// From Android N on, logcat's --pid does the filtering. Before that, a line is
				// kept only if it contains the pid with a space on each side, as in the pid column
				// of the threadtime format.
				if (supportPid || debInfo.contains(pidFilter)) {
					sb.append(debInfo).append("\n");
				}
			}
		}
		catch (Exception e) {
			// When the process fails to start or to be read, sb keeps the header and any lines
			// read so far.
			SentryLogcatAdapter.w(TAG, "Util run logcat command failed", e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {}
			}
		}
	}
}
