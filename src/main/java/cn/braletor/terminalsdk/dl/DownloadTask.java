/*
 * Runnable submitted by DlManager that downloads one url into a file and reports the outcome
 * through DlManager.dispatchSuccess or dispatchFail. run connects through
 * connectFollowingRedirects with the default Headers, copies the body in 4096-byte chunks, and
 * feeds an MD5 digest when an expected hash was given, then compares the hex digest with that
 * hash. cancel only sets a volatile flag, which run checks before starting, after connecting and
 * before each read.
 */
package cn.braletor.terminalsdk.dl;

import android.text.TextUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import io.sentry.instrumentation.file.SentryFileOutputStream;

/**
 * Downloads one url into file, optionally checks an MD5, and reports through DlManager. Codes
 * used: -1000 malformed url, -1001 I/O error or MD5 mismatch, -1002 cancelled after starting.
 */
public class DownloadTask implements Runnable {

	/**
	 * volatile so that a cancel() made on the caller's thread is seen by the pool thread running
	 * the copy loop.
	 */
	private volatile boolean cancelled = false;

	private String url;
	private File file;
	private String md5;

	public DownloadTask(String url, String md5, File file) {
		this.url = url;
		this.md5 = md5;
		this.file = file;
	}

	public DownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
	}

	/**
	 * Kept as fields so that run's finally block can close the stream returned from the redirect
	 * chain.
	 */
	private HttpURLConnection connection;
	private InputStream inputStream;

	/**
	 * 取消文件下载任务
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}

		FileOutputStream bufferedOutputStream = null;
		try {
			inputStream = connectFollowingRedirects(new URL(url), 0, null,
					Headers.DEFAULT.getHeaders());
			// connectFollowingRedirects returns null only when cancel was set while connecting;
			// every other failure throws.
			if (inputStream == null) {
				/** 取消下载 */
				DlManager.getInstance().dispatchFail(url, " already cancelled! ", -1002);
				return;
			}

			FileOutputStream fos = null;
			file.deleteOnExit();
			file.createNewFile();

			MessageDigest digest = null;
			// With no expected hash, digest stays null and the comparison after the copy is
			// skipped.
			if (!TextUtils.isEmpty(md5)) {
				try {
					digest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					// Rethrown as IOException so that this failure also reaches the -1001 branch.
					throw new IOException(e.getMessage());
				}
			}

			fos = new FileOutputStream(file);
			// Writes go through Sentry's instrumented stream wrapped around fos; this is the
			// stream closed in finally.
			bufferedOutputStream = SentryFileOutputStream.Factory.create(fos, file);

			int length;
			byte[] buff = new byte[4096];
			// cancelled is tested before each read, so after a cancel at most the chunk already
			// read is written before the loop stops.
			while (!cancelled && (length = inputStream.read(buff)) != -1) {
				bufferedOutputStream.write(buff, 0, length);
				if (digest != null) {
					digest.update(buff, 0, length);
				}
			}

			// A cancel during the read leaves a partial file, which is deleted and reported as -1002.
			if (cancelled) {
				file.delete();
				DlManager.getInstance().dispatchFail(url, " already cancelled! ", -1002);
				return;
			}

			// md5 is trimmed and compared without regard to case against the lowercase hex digest,
			// so an expected value with surrounding spaces or in upper case still matches.
			if (digest != null && !md5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
				file.delete();
				DlManager.getInstance().dispatchFail(url, " md5 mismatch! ", -1001);
				return;
			}

			/** 通知客户端下载完成 */
			DlManager.getInstance().dispatchSuccess(url, file);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			DlManager.getInstance().dispatchFail(url, e.getMessage(), -1000);
		} catch (IOException e) {
			e.printStackTrace();
			DlManager.getInstance().dispatchFail(url, e.getMessage(), -1001);
		} finally {
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private static String toHex(byte[] bytes) {
		// Each byte becomes two lowercase hex digits. b & 0xff keeps negative bytes positive, so
		// (byte)-1 gives ff rather than ffffffff.
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static final int MAXIMUM_REDIRECTS = 5;

	private InputStream connectFollowingRedirects(URL url, int redirects,
			URL lastUrl, Map headers) throws IOException {
		// redirects counts the hops already followed. The first call passes 0, and the call made
		// for the fifth redirect has 5 and throws, so at most four redirects are followed.
		if (redirects >= MAXIMUM_REDIRECTS) {
			throw new IOException("Too many (> " + MAXIMUM_REDIRECTS
					+ ") redirects!");
		} else {
			// Compare as URIs to detect a redirect back to the previous URL.
			try {
				// Only the previous hop is compared, so this catches a url that redirects to
				// itself; longer cycles end at the redirect limit.
				if (lastUrl != null
						&& url.toURI().equals(lastUrl.toURI())) {
					throw new IOException("In re-direct loop");
				}
			} catch (URISyntaxException e) {
				// Do nothing, this is just best effort;
			}
		}
		connection = (HttpURLConnection) url.openConnection();
		for (Map.Entry headerEntry : (Set<Map.Entry>) headers.entrySet()) {
			connection.addRequestProperty((String) headerEntry.getKey(),
					(String) headerEntry.getValue());
		}
		// Connecting and reading each time out after 5 seconds, and caching is off, so every
		// download goes to the server.
		connection.setConnectTimeout(5 * 1000);
		connection.setReadTimeout(5 * 1000);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		/** handle cancellation request during connecting */
		connection.connect();
		// A cancel during connect makes run report -1002 instead of reading the body.
		if (cancelled) {
			return null;
		}
		int responseCode = connection.getResponseCode();
		// Integer division groups the status codes; for example, 206/100 = 2 is treated as success
		// and 302/100 = 3 as a redirect.
		final int responseCodeCategory = responseCode / 100;
		if (responseCodeCategory == 2) {
			InputStream inputStream;
			// A non-empty Content-Encoding is logged and the stream is returned unwrapped.
			// Otherwise ContentLengthInputStream wraps it with the reported length, which is -1
			// when the length is unknown.
			if (!TextUtils.isEmpty(connection
					.getContentEncoding())) {
				SentryLogcatAdapter.e("DownloadTask","Got non empty content encoding: " + connection.getContentEncoding());
				inputStream = connection.getInputStream();
			} else {
				int contentLength = connection.getContentLength();
				inputStream = ContentLengthInputStream.obtain(connection.getInputStream(), contentLength);
			}
			return inputStream;
		} else if (responseCodeCategory == 3) {
			String redirectUrlString = connection.getHeaderField("Location");
			if (TextUtils.isEmpty(redirectUrlString)) {
				throw new IOException("Received empty or null redirect url");
			}
			URL redirectUrl = new URL(url, redirectUrlString);
			return connectFollowingRedirects(redirectUrl, redirects + 1, url,
					headers);
		} else if (responseCode == -1) {
			throw new IOException(
					"Unable to retrieve response code from HttpUrlConnection.");
		} else {
			throw new IOException("Request failed " + responseCode + ": "
					+ connection.getResponseMessage());
		}
	}

}
