/*
 * Maps a resource url to a local file and fetches it through the ad cache repository, either as a
 * suspend call or with a callback.
 */
package com.torrono.sdk.resource

import com.torrono.sdk.cache.CacheStrategy
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.coroutine.launch
import java.io.File

/**
 * An ad's image or video, kept in the SDK's ad resource folder under a name made from its url.
 */
open class AdResourceEntry(val url: String?, private val type: AdResourceType) {

    fun resourceType(): AdResourceType = type

    /**
     * The name is the url's hash code written as unsigned hex, so equal urls share one file, and a
     * null url gets the same name as an empty one.
     */
    fun file(): File = File(DataModule.fileManager.getAdsResFileDir(CoreModule.context), url.orEmpty().hashCode().toUInt().toString(16))

    /**
     * A null or empty url never counts as downloaded, whatever the folder holds.
     */
    fun isDownloaded(): Boolean = !url.isNullOrEmpty() && file().exists()

    /** The downloaded file's path, else null. */
    fun getLocalPath(): String? = if (isDownloaded()) file().path else null

    suspend fun download(): Result<File> =
        if (url.isNullOrEmpty()) Result.failure("No url") else DataModule.adCacheRepository.getCachedFile("", url, CacheStrategy.CACHE_ON_LINE)

    fun download(callback: (Boolean) -> Unit) {
        // Runs the suspend download in a coroutine and hands the callback only whether it
        // succeeded.
        launch { callback(download().isSuccess) }
    }
}
