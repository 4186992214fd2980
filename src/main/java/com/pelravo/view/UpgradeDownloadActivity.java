/*
 * Downloads the upgrade APK named by the downloadUrl extra into the app cache and hands it to the
 * system installer. onCreate reads the extra and starts at once. A cached file whose MD5 matches
 * the URL's md5 query parameter is installed without downloading. Otherwise the file is fetched
 * through JSViewHttpRequester with a DownloadCallback carrying the file, paths and expected
 * checksum.
 */
package com.pelravo.view;

import util.CommonUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.seldanix.process_utils.DiskIOUtils;
import cn.seldanix.process_utils.MathProxy;

import com.pelravo.chmarket.R;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;

public class UpgradeDownloadActivity extends Activity {
    private static final String TAG = "UpgradeDownloadActivity";
    private String mDownloadUrl;

    /**
     * dir and fileName are joined directly, so dir must end with a separator; failures are only
     * printed.
     */
    public static void chmod(String dir, String fileName) {
        File file = new File(dir);
        try {
            DiskIOUtils.chmod(file, 493);
            DiskIOUtils.chmod(new File(dir + fileName), 420);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downLoadApk() {
        // A null or empty URL leaves the activity open with nothing done.
        if (this.mDownloadUrl != null && !this.mDownloadUrl.isEmpty()) {
            String path = getCacheDir().getPath();
            String concat = CommonUtils.concat(path, "/version/appstore.apk");
            String queryParameter = Uri.parse(this.mDownloadUrl).getQueryParameter("md5");
            File file = new File(concat);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // With no cached file the download runs; a cached file whose checksum differs from md5
            // is downloaded again. Only a match installs immediately and finishes the activity.
            if (!file.exists() || !MathProxy.checkMd5sum(path + "/version/appstore.apk", queryParameter)) {
                JSViewHttpRequester.downloadFile(this.mDownloadUrl, file, new DownloadCallback(this, file, concat, queryParameter, path));
            } else {
                chmod(path + "/version/", "appstore.apk");
                install(file);
                finish();
            }
        }
    }

    public final void install(File file) {
        Log.i(TAG, "开始执行安装");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N a file Uri cannot be handed to another app, so the APK is shared through
        // a FileProvider with a read grant. Its authority must match the provider declared for
        // this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SentryLogcatAdapter.w(TAG, "版本大于 N ， 开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "qcode." + getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        } else {
            SentryLogcatAdapter.w(TAG, "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Any failure to start the installer is printed and otherwise ignored.
        try {
            startActivity(intent);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.jsv_activity_upgrade_download);
        getWindow().setLayout((int) getResources().getDimension(R.dimen.jsv_x1280), (int) getResources().getDimension(R.dimen.jsv_y720));
        this.mDownloadUrl = getIntent().getStringExtra("downloadUrl");
        downLoadApk();
    }
}
