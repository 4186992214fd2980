/*
 * Gives page JavaScript a download queue kept in one cache subdirectory. Each start call builds a
 * record map, appends it to the shared downloadInfo list and hands that same map to a new
 * DownloadTask thread. Pause, resume and delete only change fields in the record found by token,
 * and getItemAllInfo returns the whole list as a JSON array.
 */
package com.pelravo.js_view_app;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.seldanix.process_utils.DiskIOUtils;
import cn.seldanix.process_utils.MathProxy;

import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * 模担jDownloadManager对象，提供下载管理功能
 */
public class jDownloadManager {
    private static final String TAG = "jDownloadManager";
    int download_index;
    int currentIndex;
    /**
     * Next token to hand out; starts at 1, and each start call takes the current value then
     * increments it.
     */
    private int token;
    boolean downloadRun;
    List<Map<String,Object>> downloadInfo;
    private String downloadDir;
    JSViewHttpRequester.DownloadControl handler ;
    String STATUS_FINISHED = "finished";
    String STATUS_IDLE = "idle";
    String STATUS_RUNNING = "running";
    String STATUS_ERROR = "error";
    private Context mContext=null;
    public jDownloadManager(Context context) {
        mContext = context;
        this.downloadDir = mContext.getCacheDir().getPath() + "/jsv_download_version";
        File dir = new File(new StringBuilder().append(downloadDir).append("/").toString());
        // An existing directory is emptied but kept when this process is not the JS view process;
        // in that process earlier files stay.
        if(!dir.exists())
            dir.mkdir();
        else if(!Common.isJSViewProcess(context)){
            //if the process isnt jsview,delete the dir
            deleteDirWihtFile(dir,false);
        }

        try {
            DiskIOUtils.chmod(dir, 0755);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadInfo = new Vector<Map<String, Object>>();
        downloadRun = true;
        token = 1;
    }
    /**
     * 删除dir下面所有文件：p是否包含该目
     */
    public static void deleteDirWihtFile(File dir,boolean p) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Subdirectories are always removed entirely; p decides only whether dir itself is
        // removed.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file,true); // 递规的方式删除文件夹
        }
        if(p)
            dir.delete();// 删除目录本身
    }

    private boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling such as jsv_download_version2 fails the
            // prefix test; canonical paths turn a name like ../x.apk into the cache directory
            // itself, which also fails. Resolution errors count as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downLoadThread(){
        Runnable downloadLoop = new DownloadLoop(this);
        new Thread(downloadLoop).start();
    }

    private void downloadFile(Map<String, Object> downloadInfo) {
        // Each record gets its own thread, and the task receives the live map held in the list.
        Runnable downloadTask = new DownloadTask(this, downloadInfo);
        new Thread(downloadTask).start();
    }

    public static jDownloadManager enableBridge(Context context,JsView jsView){
        // With a null view nothing is created; the error goes to the Sentry logcat adapter and
        // null is returned.
        if(null != jsView){
            jDownloadManager mDownloadManager = new jDownloadManager(context);
            jsView.addJavascriptInterface(mDownloadManager, "jDownloadManager");
            return mDownloadManager;
        }else{
            SentryLogcatAdapter.e(TAG, "Error: invalid jsview");
            return null;
        }
    }

    @JavascriptInterface
    public void startDownload(String url,String name) {

        Log.d(TAG,"startDownload:"+ token);

        Map<String, Object> di = new ConcurrentHashMap<String, Object>();
        di.put("url", url);
        di.put("md5", "");
        // Names are joined to the directory unchecked, then rejected unless the result resolves
        // inside it; rejected calls create no record and consume no token.
        String path = downloadDir + "/" + name;
        if (!isInsideDownloadDir(path)) {
            Log.e(TAG, "startDownload: invalid name " + name);
            return;
        }
        di.put("location", downloadDir);
        // Every .apk in the name is removed for display, e.g. game.apk becomes game, while path
        // keeps the full name.
        di.put("name", name.replace(".apk", ""));
        di.put("path", path);
        File file = new File(path);
        // An existing file is treated as done with its current size, without checking its
        // contents; otherwise the record starts idle at zero.
        if(file.exists()){
            di.put("status", STATUS_FINISHED);
            di.put("length",file.length());
            di.put("downloaded", file.length());
        }else{
            di.put("status", STATUS_IDLE);
            di.put("length",(long)0);
            di.put("downloaded", (long)0);
        }

        // Post-increment: the first record gets token 1, the next 2.
        di.put("token", token++);
        di.put("delete", false);
        di.put("pause", false);

        downloadInfo.add(di);
        downloadFile(di);
    }

    //增加md5校验及重复下载功能
    @JavascriptInterface
    public void startDownloadMd5(String url,String name, String md5) {
        Log.d(TAG,"startDownloadMd5,url:"+ url);

        Map<String, Object> di = new ConcurrentHashMap<String, Object>();
        di.put("url", url);
        di.put("md5", md5);
        String path = downloadDir + "/" + name;
        if (!isInsideDownloadDir(path)) {
            Log.e(TAG, "startDownloadMd5: invalid name " + name);
            return;
        }
        di.put("location", downloadDir);
        di.put("name", name.replace(".apk", ""));
        di.put("path", path);
        File file = new File(path);
        // Here an existing file counts as done only if its checksum matches md5; a mismatch leaves
        // it in place and the record starts idle.
        if(file.exists() && MathProxy.checkMd5sum(path,md5)){
            di.put("status", STATUS_FINISHED);
            di.put("length",file.length());
            di.put("downloaded", file.length());
        }else{
            di.put("status", STATUS_IDLE);
            di.put("length",(long)0);
            di.put("downloaded", (long)0);
        }

        di.put("token", token++);
        di.put("delete", false);
        di.put("pause", false);

        downloadInfo.add(di);
        downloadFile(di);
    }

    @JavascriptInterface
    public String getItemAllInfo() {

        // Locks the Vector's own monitor, the same lock Vector methods use, so the list cannot
        // change during the scan and JSON conversion.
        synchronized (downloadInfo) {


            for (Map<String, Object> info : downloadInfo) {
                long length = (Long) info.get("length");
                long download = (Long) info.get("downloaded");
                // Downloaded equal to a non-zero length, without error, means finished, e.g. 5000
                // of 5000 running becomes finished while 0 of 0 stays.
                if (download == length&&length!=0&&!STATUS_ERROR.equals(info.get("status"))) {
                    info.put("status", STATUS_FINISHED);
                }
            }
            String downloading_info = new JSONArray(downloadInfo).toString();
            Log.d(TAG,"getItemAllInfo:" + downloading_info);
            return downloading_info;
        }
    }

    @JavascriptInterface
    public void deleteDownload(int token) {

        Log.d(TAG,"delete download:" + token);
        for (int x = 0; x < downloadInfo.size(); x++) {
            Map<String, Object> info = downloadInfo.get(x);
            // Unboxing makes this a value comparison; only the first record with the token is
            // affected.
            if ((Integer) info.get("token") != token)
                continue;
            // Running or idle records are only flagged for deletion, leaving file and record in
            // place; any other status deletes the file and removes the record at once.
            if (STATUS_RUNNING.equals(info.get("status")) || STATUS_IDLE.equals(info.get("status"))) {
                info.put("delete", true);
            } else {
                File f = new File((String) info.get("path"));
                if (f.exists()) {
                    f.delete();
                }
                synchronized (downloadInfo) {
                    downloadInfo.remove(info);
                }

            }
            break;
        }
    }

    @JavascriptInterface
    public void pauseDownload(int token) {
        Log.d(TAG,"pause download:" + token);
        for (int i = 0; i < downloadInfo.size(); i++) {
            Map<String, Object> info = downloadInfo.get(i);
            if ((Integer) info.get("token") == token) {
                // Status becomes idle whatever it was; an unknown token changes nothing.
                info.put("pause", true);
                info.put("status", STATUS_IDLE);
                break;
            }
        }


    }

    @JavascriptInterface
    public void resumeDownload(int token) {

        Log.d(TAG,"resume download:" + token);
        for (int i = 0; i < downloadInfo.size(); i++) {
            Map<String, Object> info = downloadInfo.get(i);
            if ((Integer) info.get("token") == token) {
                // Only flags the record as running; no new thread is started here.
                info.put("pause", false);
                info.put("status", STATUS_RUNNING);
                break;
            }
        }
    }
}
