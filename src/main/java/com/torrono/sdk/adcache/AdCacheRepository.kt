/*
 * Maps an ad resource URL to a file in a folder chosen by cache strategy. If the file already
 * exists, it is returned at once; otherwise it is downloaded there under the same name.
 */
package com.torrono.sdk.adcache

import android.content.Context
import com.torrono.sdk.admodel.GpInfoDao
import com.torrono.sdk.cache.CacheRepository
import com.torrono.sdk.cache.CacheStrategy
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.common.download.FlatDownloadManager
import com.torrono.sdk.core.data.network.FlatFileManager
import com.torrono.sdk.core.data.source.adcache.remote.AdInfoApi
import java.io.File

/**
 * Ad resources on disk, one folder per strategy, named after the url.
 */
class AdCacheRepository(
    private val context: Context,
    private val api: AdInfoApi?,
    private val converter: FlatJsonConverter,
    private val dao: GpInfoDao,
    private val downloadManager: FlatDownloadManager,
    private val fileManager: FlatFileManager
) : CacheRepository {
    override suspend fun getCachedFile(unitId: String, url: String, strategy: CacheStrategy): Result<File> {
        // Both default strategies share one folder, and online resources go to the ads resource
        // folder.
        val dir = when (strategy) {
            CacheStrategy.CACHE_OFF_LINE -> fileManager.getAdCacheOffLineFileDir(context)
            CacheStrategy.CACHE_DEFAULT, CacheStrategy.CACHE_DEFAULT_IN_SDK -> fileManager.getAdCacheDefaultFileDir(context)
            CacheStrategy.CACHE_ON_LINE -> fileManager.getAdsResFileDir(context)
        }
        // The name is the URL's String hash code read as an unsigned hex number, e.g. a hash of -1
        // becomes ffffffff. URLs with equal hash codes get the same name.
        val name = url.hashCode().toUInt().toString(16)
        val file = File(dir, name)
        // Existence is the only check, so a file of any size or age counts as cached.
        return if (file.exists()) Result(file) else downloadManager.downloadImage(url, name, dir)
    }
}
