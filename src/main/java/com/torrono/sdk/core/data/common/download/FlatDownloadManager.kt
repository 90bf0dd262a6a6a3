/*
 * Downloads APKs, images and videos. APK calls go through FlatRouter.downloader and return a
 * failure when it is absent. Image and video calls go through the injected FileDownloader in two
 * forms. downloadFile suspends the caller until a listener callback delivers the result.
 * syncDownloadFile runs downloadSync on the caller's thread and refuses to run on the main thread.
 * Both check the url, fileName and file first, and when one is missing they fail with "null"
 * without touching the downloader.
 */
package com.torrono.sdk.core.data.common.download

import android.content.Context
import android.os.Looper
import androidx.annotation.Keep
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.base.router.FlatRouter
import com.torrono.sdk.download.DownloadListener
import com.torrono.sdk.download.FileDownloader
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class FlatDownloadManager(private val downloader: FileDownloader) {

    suspend fun downloadApk(
        context: Context?,
        url: String?,
        packageName: String?,
        cacheFileName: String?,
        onStart: (() -> Unit)? = null,
        onProgress: ((String) -> Unit)? = null,
        onFail: ((String) -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ): Result<Long> {
        // APK downloads do not use the injected downloader. When FlatRouter.downloader is null,
        // the call returns a failure instead of the Long result.
        return FlatRouter.downloader?.downloadApk(
            context,
            url,
            packageName,
            cacheFileName,
            onStart,
            onProgress,
            onFail,
            onComplete,
            onCancel
        )
            ?: Result.failure("The online channel does not support downloading APK or initializing the downloader fails")
    }

    /**
     * Does nothing when FlatRouter.downloader is null.
     */
    suspend fun cleanApkDbCache() {
        FlatRouter.downloader?.cleanApkDbCache()
    }

    suspend fun downloadImage(
        url: String?,
        fileName: String?,
        file: File?,
    ): Result<File> {
        return downloadFile(url, fileName, file)
    }

    fun syncDownloadImage(
        url: String?,
        fileName: String?,
        file: File?,
        callback: (Result<File>) -> Unit,
    ) {
        syncDownloadFile(url, fileName, file, callback)
    }

    fun syncDownloadVideo(
        url: String?,
        fileName: String?,
        file: File?,
        callback: (Result<File>) -> Unit,
    ) {
        syncDownloadFile(url, fileName, file, callback)
    }

    suspend fun downloadVideo(
        url: String?,
        fileName: String?,
        file: File?,
    ): Result<File> {
        return downloadFile(url, fileName, file)
    }

    fun downloadHtmlRes() {

    }

    /**
     * suspendCoroutine turns the listener API into one suspend call. The caller stays suspended
     * until onFail or onComplete resumes it with a Result.
     */
    suspend fun downloadFile(
        url: String?,
        fileName: String?,
        file: File?,
    ): Result<File> = suspendCoroutine{ continuation ->
        if (url.isNullOrEmpty() || fileName.isNullOrEmpty() || file == null) {
            continuation.resume(Result.failure("null"))
            // Returning here stops the download from launching after the continuation has already
            // been resumed; a second resume would throw IllegalStateException.
            return@suspendCoroutine
        }
        // The download is started inside launch, while this coroutine remains suspended waiting
        // for the listener.
        launch {
            downloader.download(
                url,
                fileName,
                file,
                object : DownloadListener {
                    override fun onStart(totalLength: Long) {
                        FLog.download("start-$url")
                    }

                    override fun onProgress(currentLength: Long, totalLength: Long) {

                    }

                    override fun onFail(
                        e: Exception,
                        msg: String?,
                        failCode: Int?,
                    ) {
                        FLog.download("fail-$url")
                        // The failure carries the exception and failCode; msg is not added to the
                        // Result.
                        continuation.resume(Result.failure(e, failCode))
                    }

                    override fun onComplete(destFile: File) {
                        FLog.download("complete-$url")
                        // Resumes with the file the downloader reports as its destination.
                        continuation.resume(Result(destFile))
                    }
                }
            )
        }
    }

    /**
     * Callback version for callers on a worker thread. The result arrives through callback on
     * whatever thread downloadSync uses to call the listener.
     */
    private fun syncDownloadFile(
        url: String?,
        fileName: String?,
        file: File?,
        callback: (Result<File>) -> Unit,
    ) {
        // A synchronous download here would block the UI thread. So a main-thread call fails at
        // once through the callback and nothing is downloaded.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            callback(Result.failure("Call on the main thread"))
            return
        }

        // Null or empty url or fileName, or a null file, fails with "null" before the downloader
        // is called.
        if (url.isNullOrEmpty() || fileName.isNullOrEmpty() || file == null) {
            callback(Result.failure("null"))
            return
        }

        downloader.downloadSync(
            url,
            fileName,
            file,
            object : DownloadListener {
                override fun onStart(totalLength: Long) {
                    FLog.download("start-$url")

                }

                override fun onProgress(currentLength: Long, totalLength: Long) {

                }

                override fun onFail(
                    e: Exception,
                    msg: String?,
                    failCode: Int?,
                ) {
                    FLog.download("fail-$url")
                    callback(Result.failure(e, failCode))
                }

                override fun onComplete(destFile: File) {
                    FLog.download("complete-$url")
                    callback(Result(destFile))
                }
            }
        )
    }

}
