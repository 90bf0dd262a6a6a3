/*
 * Fetches a url with one blocking OkHttp call and streams the body to a temporary file, which is
 * renamed into place when complete.
 */
package com.torrono.sdk.download

import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpFileDownloader(private val client: OkHttpClient) : FileDownloader {
    /**
     * Blocks the caller's coroutine thread, so it belongs on a dispatcher that allows blocking.
     */
    override suspend fun download(url: String, fileName: String, file: File, listener: DownloadListener) =
        downloadSync(url, fileName, file, listener)

    /**
     * Writes to a ".tmp" file first, so a broken download leaves no half file under the real name.
     */
    override fun downloadSync(url: String, fileName: String, file: File, listener: DownloadListener) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // Fails before onStart, with the HTTP code as failCode.
                if (!response.isSuccessful || body == null) {
                    listener.onFail(IOException("http ${response.code}"), response.message, response.code)
                    return
                }
                // OkHttp gives -1 when the length is unknown, and that -1 is passed on as total.
                val total = body.contentLength()
                listener.onStart(total)
                file.mkdirs()
                val dest = File(file, fileName)
                val tmp = File(file, "$fileName.tmp")
                tmp.outputStream().use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        // Reported after each read of at most 8192 bytes, e.g. possibly 8192,
                        // 16384, 20000 for a 20000-byte body.
                        listener.onProgress(done, total)
                    }
                }
                if (!tmp.renameTo(dest)) throw IOException("rename failed: $dest")
                listener.onComplete(dest)
            }
        } catch (e: Exception) {
            // Later failures, a failed rename included, land here with a null failCode, possibly
            // after onStart.
            listener.onFail(e, e.message, null)
        }
    }
}
