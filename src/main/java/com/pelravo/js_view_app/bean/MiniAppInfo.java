/*
 * Holds a mini app's descriptive metadata: name, version, title, icon references and two signature
 * lists. bundleToMiniAppInfo builds one from a Bundle, copying only the string keys that are
 * present and leaving absent fields null. The signature lists are never read from the Bundle and
 * can only be filled through their setters.
 */
package com.pelravo.js_view_app.bean;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class MiniAppInfo {
    private static final String TAG = "MiniAppInfo";
    private String mAppName;
    private String mAppVersion;
    private ArrayList<String> mAppSignature;
    private ArrayList<String> mAppSignatureMd5;

    private String mAppTitle;
    private String mAppIcon;
    private String mAppRectIcon;

    public String getAppIcon() {
        return mAppIcon;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppRectIcon() {
        return mAppRectIcon;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's state.
     */
    public ArrayList<String> getAppSignature() {
        return mAppSignature;
    }

    public ArrayList<String> getAppSignatureMd5() {
        return mAppSignatureMd5;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppIcon(String appIcon) {
        this.mAppIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppRectIcon(String appRectIcon) {
        this.mAppRectIcon = appRectIcon;
    }

    /**
     * Write-once: after a non-null list is stored, later calls are ignored, so the first non-null
     * list wins. Passing null leaves the field open for a later call.
     */
    public void setAppSignature(ArrayList<String> appSignature) {
        if (mAppSignature != null) {
            return;
        }
        mAppSignature = appSignature;
    }

    public void setAppSignatureMd5(ArrayList<String> signatureMd5) {
        if (mAppSignatureMd5 != null) {
            return;
        }
        mAppSignatureMd5 = signatureMd5;
    }

    public void setAppTitle(String appTitle) {
        this.mAppTitle = appTitle;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    /**
     * Each key is checked with containsKey before reading, so a missing key leaves the field null.
     * For example, a Bundle holding only AppName and AppIcon yields an object whose version, title
     * and rect icon stay null. Every value found is also logged at debug level.
     */
    public static MiniAppInfo bundleToMiniAppInfo(Bundle bundle) {
        MiniAppInfo miniAppInfo = new MiniAppInfo();
        if (bundle.containsKey("AppName")) {
            Log.d(TAG, bundle.getString("AppName"));
            miniAppInfo.setAppName(bundle.getString("AppName"));
        }
        if (bundle.containsKey("AppVersion")) {
            Log.d(TAG, bundle.getString("AppVersion"));
            miniAppInfo.setAppVersion(bundle.getString("AppVersion"));
        }
        if (bundle.containsKey("AppTitle")) {
            Log.d(TAG, bundle.getString("AppTitle"));
            miniAppInfo.setAppTitle(bundle.getString("AppTitle"));
        }
        if (bundle.containsKey("AppIcon")) {
            Log.d(TAG, bundle.getString("AppIcon"));
            miniAppInfo.setAppIcon(bundle.getString("AppIcon"));
        }
        if (bundle.containsKey("AppRectIcon")) {
            Log.d(TAG, bundle.getString("AppRectIcon"));
            miniAppInfo.setAppRectIcon(bundle.getString("AppRectIcon"));
        }
        return miniAppInfo;
    }
}
