/*
 * A download reports through DownloadListener: onStart with the expected length, onProgress per
 * chunk, then onComplete with the saved file or onFail.
 */
package com.torrono.sdk.download

import java.io.File

interface DownloadListener {
    fun onStart(totalLength: Long)
    fun onProgress(currentLength: Long, totalLength: Long)
    fun onFail(e: Exception, msg: String?, failCode: Int?)
    fun onComplete(destFile: File)
}

/**
 * Saves [url] as [fileName] in the folder [file].
 */
interface FileDownloader {
    suspend fun download(url: String, fileName: String, file: File, listener: DownloadListener)
    fun downloadSync(url: String, fileName: String, file: File, listener: DownloadListener)
}
