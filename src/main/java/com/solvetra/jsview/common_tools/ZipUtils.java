/*
 * Extracts the entries of a zip archive whose names fully match a regular expression into a target
 * directory, skipping any entry whose resolved path lands outside that directory. unzip walks the
 * entries in archive order, creates directory entries, streams file entries through copyStream and
 * syncs each file to disk. It returns 0 on success or -1 after the first exception.
 */
package com.solvetra.jsview.common_tools;

import android.util.Log;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import io.sentry.android.core.SentryLogcatAdapter;

public class ZipUtils {
	static private final String TAG = "ZipUtils";

	/**
	 * Copies in 512 KiB chunks until end of stream; neither stream is closed here, because the
	 * caller owns both.
	 */
	static private void copyStream(InputStream is, OutputStream os) throws IOException {
		final int BUFFER_SIZE = 512*1024;
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}

	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The added separator keeps
	 * /data/out from accepting /data/outside/x, while the directory itself still matches.
	 */
	static private boolean isInsideDir(File file, String canonicalDir) throws IOException {
		String path = file.getCanonicalPath();
		String prefix = canonicalDir.endsWith(File.separator) ? canonicalDir : canonicalDir + File.separator;
		return path.equals(canonicalDir) || path.startsWith(prefix);
	}

	/**
	 * A null regEx becomes .* and matches every entry. matches() needs the whole name to match, so
	 * lib/.*\.so takes lib/a.so but not x/lib/a.so.
	 */
	public static int unzip(String zipFileName, String toDirPath, String regEx) {
		FileUtils.mkdir(toDirPath, 755);
		ZipFile zipFile = null;
		FileOutputStream fos = null;
		InputStream is = null;
		if (regEx == null) {
			regEx = ".*";
		}

		Pattern pattern = Pattern.compile(regEx);
		long startTime = System.currentTimeMillis();
		try {
			// Canonicalised once up front for the containment check on each entry.
			String canonicalDir = new File(toDirPath).getCanonicalPath();
			zipFile = new ZipFile(zipFileName);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = enumeration.nextElement();
				Matcher m = pattern.matcher(zipEntry.getName());
				if (!m.matches()) {
					continue;
				}
				String outFilePath = toDirPath + "/" + zipEntry.getName();
				// Entries such as ../x whose path leaves the target are skipped with a warning
				// instead of failing the whole extraction.
				if (!isInsideDir(new File(outFilePath), canonicalDir)) {
					Log.w(TAG, "ZipUtils.unzip() Skip entry outside target dir: " + zipEntry.getName());
					continue;
				}
				if (zipEntry.isDirectory()) {
					FileUtils.mkdir(outFilePath, 755);
					continue;
				}
				File outFile = new File(outFilePath);
				fos = SentryFileOutputStream.Factory.create(new FileOutputStream(outFile), outFile);
				is = zipFile.getInputStream(zipEntry);

				copyStream(is, fos);

				is.close();
				// Syncs the file to storage before closing, so its bytes are on disk before the
				// next entry is handled.
				fos.getFD().sync();
				fos.close();

			}
			Log.v(TAG, "ZipUtils.unzip() Done to unzip file " + zipFileName);
		} catch (Exception e) {
			SentryLogcatAdapter.e(TAG, "ZipUtils.unzip() Failed to unzip file " + zipFileName, e);
			// Any failure stops the remaining entries; files already extracted stay on disk.
			return -1;
		} finally {
			// Errors while closing are ignored so they cannot change the result already chosen.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "ZipUtils.unzip() costTime=" + (endTime - startTime) + "ms. Done to unzip file " + zipFileName);
		return 0;
	}
}
