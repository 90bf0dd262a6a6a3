/*
 * A single callback carrying the url, file name and mime type of a page's download.
 */
package com.torrono.sdk.listener;

/**
 * Told when an ad web view starts a download.
 */
public interface WebDownloadListener {
    void onDownloadStart(String url, String fileName, String mimeType);
}
