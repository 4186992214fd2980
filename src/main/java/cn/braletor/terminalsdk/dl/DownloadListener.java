/*
 * Callback pair for a download: onSuccess gets the url and the saved file, and onFailed gets a
 * reason and a numeric code.
 */
package cn.braletor.terminalsdk.dl;

import java.io.File;

/**
 * Result of DlManager.download: the saved file, or the reason and code of the failure.
 */
public interface DownloadListener {
    void onSuccess(String url, File file);

    void onFailed(String reason, int code);
}
