/*
 * Reacts to app install and replace broadcasts by tearing down the pending download tied to that
 * package. onReceive pulls the package name from the intent's data URI and hands it to
 * cancelDownloadByPackage. That method maps the package to a download tag through PackageTagCache,
 * then uses the tag to find the task in DownloadClient's shared task map. It then cancels the
 * task, deletes its file and database row, and posts a DownloadEvent. If the task carried ad
 * extras, it also records an ad-download tracking event.
 */
package com.torrono.sdk.okdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrono.sdk.downloader.DownloadTask;
import com.torrono.sdk.downloader.DownloadEvent;
import com.torrono.sdk.params.ModuleParams;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.util.AdUtils;
import com.torrono.sdk.db.DownloadDbHelper;
import com.torrono.sdk.entity.DownloadInfo;
import com.torrono.sdk.install.PackageTagCache;
import com.torrono.sdk.client.DownloadClient;
import com.torrono.sdk.extra.DownloadExtra;

import java.io.File;

@Deprecated
public class PackageReceiver extends BroadcastReceiver {
    /**
     * Does nothing unless PackageTagCache holds a non-empty tag for the package. A tag with no
     * live task in DownloadClient skips the cleanup, and with info left null it also skips the
     * tracking.
     */
    public final void cancelDownloadByPackage(String packageName) {
        String tag = PackageTagCache.tags.get(packageName);
        if (!TextUtils.isEmpty(tag)) {
            DownloadClient downloadClient = DownloadClient.Holder.instance;
            DownloadTask task = downloadClient.tasks.get(tag);
            // info is captured before cancel so the ad extras can still be read after the task is
            // torn down below.
            DownloadInfo info = null;
            if (task != null) {
                info = task.info;
                task.cancel();
                String filePath = task.info.filePath;
                if (!TextUtils.isEmpty(filePath)) {
                    AdUtils.deleteFile(new File(filePath));
                }
                // Cleanup runs in this order: the file on disk, then the database row matched by
                // tag, then the in-memory task map. This leaves no trace that restore could later
                // rebuild.
                DownloadDbHelper.instance.dao.delete("tag=?", new String[]{task.info.tag});
                downloadClient.tasks.remove(task.info.tag);
                // The info reference is saved before removeInfo so the posted DownloadEvent still
                // carries it.
                DownloadInfo tempInfo = task.info;
                task.removeInfo(task.info);
                AdUtils.post(new DownloadEvent(task, tempInfo));
            }
            DownloadExtra extra = null;
            // The cast assumes extra1 holds a DownloadExtra whenever it is set.
            if (info != null) {
                extra = (DownloadExtra) info.extra1;
            }
            AdContent adModel = null;
            if (extra != null) {
                adModel = extra.toAdContent();
            }
            if (adModel != null) {
                FLog.adClicker("PackageReceiver download fail");
                // Records a "complete" ad-download event; the view id is -1 because no view is
                // involved here.
                EventTrack.INSTANCE.trackAdDownload("complete",ModuleParams.buildParams(adModel.runAdType, adModel,-1),"");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Install and replace broadcasts are handled the same way; any other action is ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Uri packageUri = intent.getData();
            // For a package: URI, the scheme-specific part is the package name.
            String packageName = packageUri != null ? packageUri.getSchemeSpecificPart() : "";
            if (packageUri != null) {
                FLog.error("ACTION_PACKAGE_ADDED packageName:" + packageUri.getSchemeSpecificPart());
            }
            cancelDownloadByPackage(packageName);
        }
    }

}
