/*
 * A suspending function object. Invoking it downloads the URL through DataModule's downloader into
 * files/download in the app's private storage, under a name AdUtils derives from the URL.
 */
package com.torrono.sdk.browser

import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.download.DownloadListener
import com.torrono.sdk.util.AdUtils
import java.io.File

/**
 * Downloads a file link the internal browser was sent to into the app's download folder.
 */
class DownloadTask(private val url: String, private val listener: DownloadListener?) : suspend () -> Unit {
    override suspend fun invoke() {
        // mkdirs creates the folder on first use and does nothing once it exists.
        val folder = File(CoreModule.context.filesDir, "download").apply { mkdirs() }
        // Without a listener, LogListener logs start, failure and completion, and ignores
        // progress.
        DataModule.downloader.download(url, AdUtils.getFileName(url), folder, listener ?: LogListener(url))
    }

    private class LogListener(private val url: String) : DownloadListener {
        override fun onStart(totalLength: Long) = FLog.download("start $url")

        override fun onProgress(currentLength: Long, totalLength: Long) {}

        override fun onFail(e: Exception, msg: String?, failCode: Int?) = FLog.download("fail $url: $msg")

        override fun onComplete(destFile: File) = FLog.download("done $url -> $destFile")
    }
}
