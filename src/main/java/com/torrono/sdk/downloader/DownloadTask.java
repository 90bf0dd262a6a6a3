/*
 * Runs one DownloadInfo as a Runnable on DownloadClient's executor, streaming the response into
 * info.filePath and raising currentSize as it goes. Callbacks get start, progress, then finish or
 * error, all from the worker thread. run saves the row only on finish or error, and cancel marks
 * the task paused and aborts the call.
 */
package com.torrono.sdk.downloader;

import com.torrono.sdk.client.DownloadClient;
import com.torrono.sdk.db.DownloadDbHelper;
import com.torrono.sdk.download.call.DownloadCallFactory;
import com.torrono.sdk.downloadtask.DownloadCallback;
import com.torrono.sdk.entity.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one request to info.filePath on the client's threads. A file already partly there is
 * resumed with a Range request.
 */
public class DownloadTask implements Runnable {
    public final DownloadInfo info;
    private final Request request;
    /**
     * Copy-on-write, so callbacks may be added or removed while the worker is iterating them.
     */
    private final List<DownloadCallback<File>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Set by the worker in run and read by cancel from another thread.
     */
    private volatile Call call;

    public DownloadTask(DownloadInfo info, Request request) {
        this.info = info;
        this.request = request;
    }

    public DownloadTask register(DownloadCallback<File> callback) {
        callbacks.add(callback);
        return this;
    }

    public void unRegister(DownloadCallback<File> callback) {
        callbacks.remove(callback);
    }

    public DownloadTask save() {
        DownloadDbHelper.instance.dao.replace(info);
        return this;
    }

    public DownloadTask start() {
        // A task already LOADING is not queued again, so repeated start calls run it once.
        if (info.status != DownloadInfo.LOADING) {
            info.status = DownloadInfo.LOADING;
            DownloadClient.getInstance().executor.execute(this);
        }
        return this;
    }

    /** Stops the transfer; the task keeps what it has, marked paused. */
    public void cancel() {
        info.status = DownloadInfo.PAUSE;
        Call running = call;
        if (running != null) running.cancel();
    }

    /** Tells the callbacks that the download is gone and lets them go. */
    public void removeInfo(DownloadInfo removed) {
        // Callbacks are cleared afterwards, so events from a run still in progress reach no one.
        for (DownloadCallback<File> callback : callbacks) callback.onRemove(removed);
        callbacks.clear();
    }

    @Override
    public void run() {
        File file = new File(info.filePath);
        for (DownloadCallback<File> callback : callbacks) callback.onStart(info);
        Request.Builder builder = request.newBuilder();
        // Resumes only when the file on disk is exactly as long as the stored progress; e.g.
        // currentSize 4096 with a 4096-byte file asks for bytes=4096-, and any mismatch restarts
        // from zero.
        if (file.exists() && file.length() == info.currentSize && info.currentSize > 0) {
            builder.header("Range", "bytes=" + info.currentSize + "-");
        } else {
            info.currentSize = 0;
        }
        call = DownloadCallFactory.instance.getCallFactory().newCall(builder.build());
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            // 206 means the server honored the Range, so bytes are appended; any other success
            // resends the whole file, which is written over from zero.
            boolean append = response.code() == 206;
            if (!append) info.currentSize = 0;
            // Total is the bytes already held plus what this response carries, e.g. 4096 + 10000 =
            // 14096.
            info.totalSize = info.currentSize + body.contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.currentSize += read;
                    for (DownloadCallback<File> callback : callbacks) callback.onProgress(info);
                }
            }
            info.status = DownloadInfo.FINISH;
            save();
            for (DownloadCallback<File> callback : callbacks) callback.onFinish(file, info);
        } catch (IOException e) {
            // A cancelled call leaves status as cancel set it, PAUSE, with nothing saved or
            // reported.
            if (call.isCanceled()) return;
            info.status = DownloadInfo.ERROR;
            info.exception = e;
            save();
            for (DownloadCallback<File> callback : callbacks) callback.onError(info);
        }
    }
}
