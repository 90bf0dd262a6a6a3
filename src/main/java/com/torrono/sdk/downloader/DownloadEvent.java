/*
 * Carries the removed task together with its DownloadInfo, so subscribers can see which download
 * went and how far it got.
 */
package com.torrono.sdk.downloader;

import com.torrono.sdk.entity.DownloadInfo;

/** Posted on the event bus when a download is taken away. */
public class DownloadEvent {
    public final DownloadTask task;
    public final DownloadInfo info;

    public DownloadEvent(DownloadTask task, DownloadInfo info) {
        this.task = task;
        this.info = info;
    }
}
