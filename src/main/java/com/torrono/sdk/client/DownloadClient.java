/*
 * Keeps one download task per tag in a process-wide registry with a shared pool of three threads.
 * request and restore both return the registered task for a tag when there is one. Otherwise they
 * build, store and return a new task, so repeat calls share the same task. request places the file
 * under the folder set through setFolder, so setFolder has to run first; with no folder, the path
 * is the bare tag.
 */
package com.torrono.sdk.client;

import com.torrono.sdk.download.call.DownloadCallFactory;
import com.torrono.sdk.downloader.DownloadTask;
import com.torrono.sdk.entity.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * Keeps the download tasks by tag and runs them; new downloads are saved in its folder under their tag.
 */
public class DownloadClient {
    /**
     * The holder class defers creating the instance until getInstance first touches it.
     */
    public static class Holder {
        public static final DownloadClient instance = new DownloadClient();
    }

    public final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    private String folder;

    public static DownloadClient getInstance() {
        return Holder.instance;
    }

    public DownloadClient setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public static DownloadTask request(String tag, Request request) {
        DownloadClient client = getInstance();
        DownloadTask task = client.tasks.get(tag);
        if (task == null) {
            DownloadInfo info = new DownloadInfo();
            // Example: folder "/data/dl" and tag "a1" give the file path "/data/dl/a1".
            info.tag = tag;
            info.url = request.url().toString();
            info.filePath = new File(client.folder, tag).getPath();
            task = new DownloadTask(info, request);
            client.tasks.put(tag, task);
        }
        return task;
    }

    /** The task of a stored download, the running one when there is one. */
    public static DownloadTask restore(DownloadInfo info) {
        DownloadTask task = getInstance().tasks.get(info.tag);
        if (task == null) {
            // No Request is at hand here, so the call is rebuilt from the stored url.
            task = new DownloadTask(info, DownloadCallFactory.get(info.url));
            getInstance().tasks.put(info.tag, task);
        }
        return task;
    }

    public static List<DownloadTask> restore(List<DownloadInfo> infos) {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadInfo info : infos) list.add(restore(info));
        return list;
    }
}
