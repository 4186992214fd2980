/*
 * Reacts to the end of the upgrade APK download for UpgradeDownloadActivity. A checksum test on
 * apkPath decides between installing and deleting, and every outcome, a failure included, closes
 * the activity.
 */
package com.pelravo.view;

import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.File;

/**
 * The upgrade APK's download: a file whose MD5 matches is made readable and installed, any other
 * is deleted; the download screen finishes either way.
 */
public final class DownloadCallback implements JSViewHttpRequester.HttpProgressDownloadCallback<File> {
    private static final String TAG = "UpgradeDownloadActivity";
    public final UpgradeDownloadActivity activity;
    public final File file;
    public final String apkPath;
    public final String md5;
    public final String cacheDir;

    public DownloadCallback(UpgradeDownloadActivity upgradeDownloadActivity, File file, String apkPath, String md5, String cacheDir) {
        this.activity = upgradeDownloadActivity;
        this.file = file;
        this.apkPath = apkPath;
        this.md5 = md5;
        this.cacheDir = cacheDir;
    }

    @Override
    public final void onResponse(File result) {
        // The checksum reads apkPath while install and delete use file, so both must name the same
        // download.
        if (MathProxy.checkMd5sum(this.apkPath, this.md5)) {
            Log.d(TAG, "Download apk success");
            // The chmod targets cacheDir/version/appstore.apk, which must also be that downloaded
            // file for the install to find it readable.
            UpgradeDownloadActivity.chmod(this.cacheDir + "/version/", "appstore.apk");
            this.activity.install(this.file);
        } else {
            Log.d(TAG, "Download apk failed, md5 check error");
            this.file.delete();
        }
        this.activity.finish();
    }

    @Override
    public final void onFail(Exception exception) {
        Log.d(TAG, "Download apk failed, net error", exception);
        this.activity.finish();
    }

    @Override
    public final void onProgress(long total, long current) {
        // Progress is only logged; nothing is shown.
        Log.d(TAG, "total:" + total + ", current:" + current);
    }
}
