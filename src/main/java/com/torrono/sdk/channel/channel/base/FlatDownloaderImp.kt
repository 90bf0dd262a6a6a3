/*
 * Implements ApkDownloader by forwarding each call, with every argument and callback unchanged, to
 * the downloader that FlatDownload.build() creates.
 */
package com.torrono.sdk.channel.channel.base

import android.content.Context

import com.torrono.sdk.channel.channel.download.FlatDownload
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.api.ApkDownloader

class FlatDownloaderImp() : ApkDownloader {
    override suspend fun downloadApk(
        context: Context?,
        url: String?,
        name: String?,
        path: String?,
        onStart: (() -> Unit)?,
        onProgress: ((String) -> Unit)?,
        onFailure: ((String) -> Unit)?,
        onSuccess: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ): Result<Long>? {
        // build() runs again on every call. When it returns null, for example when IS_GP is set or
        // loading fails, the result is null and none of the callbacks are passed on.
        return FlatDownload.build()?.downloadApk(
            context,
            url,
            name,
            path,
            onStart,
            onProgress,
            onFailure,
            onSuccess,
            onCancel
        )
    }

    override suspend fun cleanApkDbCache() {
        // Does nothing when no downloader can be built.
        FlatDownload.build()?.cleanApkDbCache()
    }
}
