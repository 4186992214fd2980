package com.pelravo.js_view_app.util;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.solvetra.jsview.JsPromise;

import io.sentry.instrumentation.file.SentryFileInputStream;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SubWindowObserver extends FileObserver {
    private boolean mStop = false;
    private JsPromise mJsPromise;
    private String mPath;
    private static final String TAG = "SubWindowObserver";

    public SubWindowObserver(String path, JsPromise jsPromise) {
        super(path);
        CommonUtils.logDebug("path:",path,TAG);
        mPath = path;
        mJsPromise = jsPromise;
    }

    @Override
    public void onEvent(int event, String path) {
        Log.d(TAG, "onEvent！" + event + " " + path);
        if (event == FileObserver.MODIFY && !mStop) {
            File file = new File(mPath);
            Source revisionCallback = null;
            try {
                FileInputStream fileInputStream = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
                revisionCallback = Okio.source(fileInputStream);
                Buffer reader = new Buffer();
                reader.writeAll(revisionCallback);
                String callbackRes = reader.readUtf8();
                // An empty file returns without resolving or stopping, so a later MODIFY event
                // gets another try; the finally block still closes the source.
                if (TextUtils.isEmpty(callbackRes)) {
                    return;
                }
                // replaceFirst treats its first argument as a regular expression, but this one has
                // no special characters, so it matches literally.
                callbackRes = callbackRes.replaceFirst("JSViewSDK://", "");
                mJsPromise.resolve(callbackRes);
                stopWatching();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (revisionCallback != null) {
                    try {
                        revisionCallback.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void release() {
        File file = new File(mPath);
        file.delete();
    }

    @Override
    public void startWatching() {
        super.startWatching();
        mStop = false;
        Log.d(TAG, "startWatching！");
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        mStop = true;
        Log.d(TAG, "stopWatching！");
    }
}
