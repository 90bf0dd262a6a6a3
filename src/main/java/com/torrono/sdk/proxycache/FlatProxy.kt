/*
 * Serves a URL from DiskCache when a complete copy exists; otherwise it returns the network URL
 * and can fill the cache in the background.
 */
package com.torrono.sdk.proxycache

import android.net.Uri
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.util.CoroutineLauncher
import kotlinx.coroutines.launch
import okhttp3.Request

class FlatProxy(private val diskCache: DiskCache) {

    /**
     * The cached copy's file URL; while there is none, the URL itself, and with [cache] the file is
     * fetched in the background for the next call.
     */
    fun getProxyUrl(url: String, cache: Boolean): String {
        val file = diskCache.file(url)
        if (diskCache.isCached(url)) {
            // Each cache hit refreshes the file's modification time.
            file.setLastModified(System.currentTimeMillis())
            return Uri.fromFile(file).toString()
        }
        if (cache) {
            // Each call made before a fetch finishes launches its own fetch; DiskCache.put runs
            // them one at a time.
            CoroutineLauncher.scope().launch { fetch(url) }
        }
        return url
    }

    private fun fetch(url: String) {
        try {
            // execute blocks the coroutine's thread until the response arrives; use closes the
            // response after the copy.
            DataModule.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // Error responses are not stored and exceptions are only logged, so the next call
                // with cache set tries again.
                if (response.isSuccessful && body != null) diskCache.put(url, body.byteStream())
            }
        } catch (e: Exception) {
            FLog.error(e)
        }
    }
}
