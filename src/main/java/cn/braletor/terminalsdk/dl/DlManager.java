/*
 * Keeps one download per url. download checks the url and file name, then either adds the listener
 * to a download already waiting for that url or replaces any old task with a new DownloadTask run
 * on a pool of three threads. Two ConcurrentHashMaps keyed by url hold the tasks and the listener
 * lists, each guarded by its own lock; where the locks nest, taskLock is taken before
 * listenerLock. DownloadTask reports back through dispatchSuccess or dispatchFail, which drop the
 * task and then call and remove every listener for that url. Files go into an app-private
 * directory, reached through the context given to init or, failing that, the current Application.
 */
package cn.braletor.terminalsdk.dl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages download tasks and the listeners waiting for them.
 */
public class DlManager {

	private static final String TAG = "DlManager";

	private String mCacheFolderName = "terminal";

	private File mCacheDir = null;

	private Context mContext;
	private static DlManager instance;

	private Map downloadTasks = new ConcurrentHashMap();
	private Map listeners = new ConcurrentHashMap();
	private List listenerList;
	private Object listenerLock = new Object();
	private Object taskLock = new Object();
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private DownloadTask task;

	/**
	 * Creates the shared instance on the first call, checking again inside the class lock so that
	 * two racing callers build only one instance.
	 */
	public static DlManager getInstance() {
		if (instance == null) {
			synchronized (DlManager.class) {
				if (instance == null) {
					instance = new DlManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 取消已开始下载的任务
	 * 
	 * @param url
	 *            取消下载的任务
	 */
	public void cancel(String url) {
		/** 将已添加在列表中的任务取消 */
		synchronized (taskLock) {
			if (downloadTasks.containsKey(url)) {
				/** 将任务移除 */
				((DownloadTask) downloadTasks.get(url)).cancel();
				downloadTasks.remove(url);
			}
		}
		/** 将监听器从监听列表中移除 */
		synchronized (listenerLock) {
			if (listeners.containsKey(url)) {
				// The removed listeners are never called, so this method itself delivers neither
				// onFailed nor onSuccess for a cancelled url.
				listenerList = (List) listeners.remove(url);
			}
		}
	}

	/**
	 * 文件下载失败 将对应任务从列表中移除
	 * 
	 * @param url
	 *            文件地址
	 * @param reason
	 *            失败原因
	 */
	public void dispatchFail(String url, String reason, int error) {
		/** 将任务从列表中移除 */
		synchronized (taskLock) {
			if (downloadTasks.containsKey(url)) {
				downloadTasks.remove(url);
			}
		}
		/** 通知监听器下载失败 */
		synchronized (listenerLock) {
			if (listeners.containsKey(url)) {
				List list = (List) listeners.get(url);
				listenerList = list;
				if (list != null) {
					// Walks the list from the end so that remove(i) does not shift indices still
					// to be visited. The list ends empty but stays mapped to the url.
					for (int i = listenerList.size() - 1; i >= 0; i--) {
						((DownloadListener) listenerList.get(i)).onFailed(
								reason, error);
						listenerList.remove(i);
					}
				}
			}
		}
	}

	/**
	 * 通知成功
	 * 
	 * @param url
	 * @param file
	 *            下载完成的文件
	 */
	public void dispatchSuccess(String url, File file) {

		/** 将任务从列表中移除 */
		synchronized (taskLock) {
			if (downloadTasks.containsKey(url)) {
				downloadTasks.remove(url);
			}
		}
		/** 通知监听器文件下载完成 */
		synchronized (listenerLock) {
			if (listeners.containsKey(url)) {
				List list = (List) listeners.get(url);
				listenerList = list;

				if (list != null) {
					for (int i = listenerList.size() - 1; i >= 0; i--) {

						((DownloadListener) listenerList.get(i)
								).onSuccess(url,file);
						listenerList.remove(i);
					}
				}
			}
		}
	}

	public void download(String url, String fileName, DownloadListener listener) {
		download(url, fileName, null, listener);
	}

	public File getDataCacheDir() {
		// Resolves the directory again if it was never resolved or has since been deleted. getDir
		// with MODE_PRIVATE gives an app-private folder named by mCacheFolderName.
		if (mCacheDir == null || !mCacheDir.exists()) {
			mCacheDir = new File(getContext()
					.getDir(mCacheFolderName, Context.MODE_PRIVATE)
					.getAbsolutePath());
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
		}
		return mCacheDir;
	}

	public File getmCacheDir(String apkName) {
		return new File(getDataCacheDir(), apkName);
	}

	public void init(Context context) {
		if (mContext == null) {
			// A null context leaves mContext null, so a later call can still set it. A
			// non-Application context is replaced by its application context.
			if (context == null || context instanceof Application) {
				mContext = context;
			} else {
				mContext = context.getApplicationContext();
			}
		}
	}

	public void download(String url, String fileName, String MD5, DownloadListener listener) {
		if (!TextUtils.isEmpty(url) && (url.startsWith("http://")
				|| url.startsWith("https://"))) {
			if (TextUtils.isEmpty(fileName)) {
				listener.onFailed(" 下载文件名称不能为空!!!  ", -1);
				return;
			}

			/** 监听器数据列表已经存在，直接将监听主添加在列表中 */
			synchronized (listenerLock) {
				if (listeners.containsKey(url)) {
					List list = (List) listeners.get(url);
					listenerList = list;
					// An empty list left behind by an earlier dispatch counts as no download, so
					// control falls through and a new task is started below.
					if (listenerList != null && !listenerList.isEmpty()) {
						listenerList.add(listener);
						Log.d(TAG, " already exits download task ! ");
						return;
					}
				}
			}

			/** 任务不在列表中 */
			synchronized (taskLock) {
				// A task still in the map for this url is cancelled and replaced, so downloadTasks
				// holds at most one task per url.
				if (downloadTasks.containsKey(url)) {
					task = (DownloadTask) downloadTasks.get(url);
					task.cancel();
					downloadTasks.remove(url);
				}
				// fileName is resolved under getDataCacheDir(); for example, a.apk becomes a.apk
				// inside the terminal folder.
				File file = new File(getDataCacheDir(), fileName);
				chmodFile(file);
				task = new DownloadTask(url, MD5, file);
				/** 将任务添加到列表中 */
				downloadTasks.put(url, task);
				/** 将监听器列表中存在的监听器删除 */
				synchronized (listenerLock) {
					// Nested inside taskLock, so the new task and its fresh single-listener list
					// are both in place before the task is submitted.
					listeners.remove(url);
					/** 创建并存储对应的任务 */
					listenerList = new ArrayList();
					listenerList.add(listener);
					listeners.put(url, listenerList);
				}
				/** 执行下载线程 */
				executorService.submit(task);
			}
		} else {
			listener.onFailed(" url不合法!!! ", -1);
		}
	}

	/**
	 * Runs chmod 755 on the path in a separate process and does not wait for it to finish; any
	 * failure is only printed.
	 */
	private void chmodFile(File file) {
		if (null != file) {
			try {
				Runtime.getRuntime().exec(new String[] { "chmod", "755",
						file.getAbsolutePath() });
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * When init was never called, this uses reflection on ActivityThread to reach the current
	 * Application and passes it to init. Any failure is printed and null is returned.
	 */
	private Context getContext() {
		if (mContext != null)
			return mContext;
		try {
			Class<?> c = Class.forName("android.app.ActivityThread");
			Object thread = c.getMethod("currentActivityThread",
					new Class[] {}).invoke(null, new Object[] {});
			Object app = c.getMethod("getApplication", new Class[] {}).invoke(
					thread, new Object[] {});
			if (app != null) {
				init((Application) app);
			} else {
				throw new NullPointerException("App should init first!");
			}
			return (Context) app;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}
}
