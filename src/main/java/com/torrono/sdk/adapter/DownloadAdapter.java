/*
 * Binds the public tasks list to rows and keeps them live. The first bind of a task registers one
 * shared DownloadCallback on it, and that callback posts redraws to the main thread as the
 * download starts, progresses, fails or finishes. Progress redraws are merged through a single
 * Runnable. The row buttons act on the task directly, and delete also clears the task from
 * DownloadClient and the database. The owner calls release when the list goes away, which
 * unregisters the callback from every task it was added to.
 */
package com.torrono.sdk.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.R;
import com.torrono.sdk.client.DownloadClient;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.db.DownloadDbHelper;
import com.torrono.sdk.downloader.DownloadTask;
import com.torrono.sdk.downloadtask.DownloadCallback;
import com.torrono.sdk.entity.DownloadInfo;
import com.torrono.sdk.extra.DownloadExtra;
import com.torrono.sdk.util.AdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per download task: its app, its progress, a button that pauses a running download and
 * restarts any other unfinished one, and a delete button that drops task, file and record.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {
    /**
     * The owner fills this list; any change made outside the delete button must be followed by a
     * notify call, as usual for a RecyclerView adapter.
     */
    public List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Records the tasks that got refresh, so each task gets it once and release can undo every
     * registration.
     */
    private final List<DownloadTask> registered = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Progress comes every few kilobytes: one pending redraw at a time. */
    private final Runnable redraw = () -> notifyDataSetChanged();
    /**
     * Every redraw is posted to the main looper, because a RecyclerView may only be notified on
     * the main thread.
     */
    private final DownloadCallback<File> refresh = new DownloadCallback<File>("manager") {
        @Override
        public void onStart(DownloadInfo progress) {
            mainHandler.post(() -> notifyDataSetChanged());
        }

        @Override
        public void onProgress(DownloadInfo progress) {
            // Removing the pending redraw before posting it again keeps at most one in the queue,
            // e.g. ten progress events before the main thread runs give a single
            // notifyDataSetChanged.
            mainHandler.removeCallbacks(redraw);
            mainHandler.post(redraw);
        }

        @Override
        public void onError(DownloadInfo progress) {
            mainHandler.post(() -> notifyDataSetChanged());
        }

        @Override
        public void onFinish(File file, DownloadInfo progress) {
            mainHandler.post(() -> notifyDataSetChanged());
        }

        // Removal triggers no redraw here, because the delete button already updates the list
        // itself.
        @Override
        public void onRemove(DownloadInfo progress) {
        }
    };

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flat_item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadTask task = tasks.get(position);
        DownloadInfo info = task.info;
        // contains compares with the task's equals, so a row that is bound many times still
        // registers only once.
        if (!registered.contains(task)) {
            registered.add(task.register(refresh));
        }
        // Only a DownloadExtra in extra1 yields a name or an ad; anything else leaves both null.
        DownloadExtra extra = info.extra1 instanceof DownloadExtra ? (DownloadExtra) info.extra1 : null;
        AdContent ad = extra != null ? extra.toAdContent() : null;
        // The name is the extra's app name, else the ad title if it is not empty, else the task's
        // tag.
        if (extra != null && !TextUtils.isEmpty(extra.getAppName())) holder.name.setText(extra.getAppName());
        else holder.name.setText(ad != null && !ad.title.isEmpty() ? ad.title : info.tag);
        // Integer percent of bytes done, e.g. 512 of 2048 gives 25. A total of 0 shows 0 rather
        // than dividing by zero.
        int percent = info.totalSize > 0 ? (int) (info.currentSize * 100 / info.totalSize) : 0;
        // Any status other than LOADING, FINISH or ERROR is shown as startable, with its percent.
        switch (info.status) {
            case DownloadInfo.LOADING:
                holder.status.setText(percent + "%");
                holder.action.setText("Pause");
                break;
            case DownloadInfo.FINISH:
                holder.status.setText("Done");
                break;
            case DownloadInfo.ERROR:
                holder.status.setText("Failed");
                holder.action.setText("Restart");
                break;
            default:
                holder.status.setText(percent + "%");
                holder.action.setText("Start");
        }
        // A finished download gets no action button, so the button text left over from a recycled
        // row is never seen.
        holder.action.setVisibility(info.status == DownloadInfo.FINISH ? View.GONE : View.VISIBLE);
        holder.action.setOnClickListener(v -> {
            // The status is read at click time from the shared info object, not as it was when the
            // row was bound.
            if (info.status == DownloadInfo.LOADING) {
                task.cancel();
            } else {
                task.start();
            }
            // This redraws only this row; later callbacks redraw the whole list.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        holder.delete.setOnClickListener(v -> {
            // The position is read once, before anything is removed, and used for both the list
            // removal and the notify.
            int index = holder.getBindingAdapterPosition();
            // The task is cancelled before its file, database record, DownloadClient entry and
            // info are removed.
            task.cancel();
            AdUtils.deleteFile(new File(info.filePath));
            DownloadDbHelper.instance.dao.delete("tag=?", new String[]{info.tag});
            DownloadClient.getInstance().tasks.remove(info.tag);
            task.removeInfo(info);
            registered.remove(task);
            tasks.remove(index);
            notifyItemRemoved(index);
        });
    }

    @Override
    public int getItemCount() {
        // A null tasks list counts as empty.
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * Each task this adapter registered on loses the shared callback, and the record is cleared,
     * so a later bind registers again.
     */
    public void release() {
        for (DownloadTask task : registered) task.unRegister(refresh);
        registered.clear();
    }

    /**
     * Looks up the four row views once per inflated row.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final Button action;
        final Button delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            status = view.findViewById(R.id.tv_status);
            action = view.findViewById(R.id.btn_action);
            delete = view.findViewById(R.id.btn_delete);
        }
    }
}
