/*
 * Outcome of a localization download: new content fetched, or already current.
 */
package com.pelravo.js_view_app.localization;

/** 本地化下载结果。 */
public enum DownloadResult {
    DOWNLOADED,
    NOTHING_TO_UPDATE,
}
