/*
 * Receives one task's events in order: onStart, onProgress per chunk, then onFinish with the file
 * or onError; onRemove comes from DownloadTask.removeInfo.
 */
package com.torrono.sdk.downloadtask;

import com.torrono.sdk.entity.DownloadInfo;

/**
 * Listens to one download task. Called on the task's worker thread.
 */
public abstract class DownloadCallback<T> {
    public final String tag;

    public DownloadCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onStart(DownloadInfo progress);

    public abstract void onProgress(DownloadInfo progress);

    public abstract void onError(DownloadInfo progress);

    public abstract void onFinish(T t, DownloadInfo progress);

    public abstract void onRemove(DownloadInfo progress);
}
