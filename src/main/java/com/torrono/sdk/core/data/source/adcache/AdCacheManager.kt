/*
 * Decides whether every media file an ad refers to is present locally. isAllSave maps the ad's
 * cache type to a CacheStrategy and calls exists for each non-empty image, icon and video URL.
 * exists asks the CacheRepository for the cached file under that unit and strategy, then confirms
 * the file with FlatFileManager.
 */
package com.torrono.sdk.core.data.source.adcache

import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.network.FlatFileManager
import com.torrono.sdk.cache.CacheRepository
import com.torrono.sdk.cache.CacheStrategy
import com.torrono.sdk.ad.AdInfo
import com.torrono.sdk.api.CloudConfig

@Keep
class AdCacheManager(
    val context: Context,
    val config: CloudConfig,
    val repository: CacheRepository,
    val fileManager: FlatFileManager,
    val flatJsonConverter: FlatJsonConverter
) {

    var isRunning: Boolean = false

    /**
     * Returns false when the repository lookup fails or yields no file, so a lookup error counts
     * as not cached.
     */
    suspend fun exists(unitId: String, url: String, cacheStrategy: CacheStrategy): Boolean {
        val result = repository.getCachedFile(unitId, url, cacheStrategy)
        return if (result.isSuccess()) {
            result.get()?.let { file -> fileManager.exists(file) } ?: false
        } else {
            false
        }
    }

    suspend fun isAllSave(ad: AdInfo): Boolean {
        // Cache types 0 to 3 map in order to online, offline, default and default-in-SDK, and any
        // other value, for example 7, falls back to CACHE_ON_LINE like 0.
        val cacheStrategy = when (ad.cacheType) {
            0 -> {
                CacheStrategy.CACHE_ON_LINE
            }
            1 -> {
                CacheStrategy.CACHE_OFF_LINE

            }
            2 -> {
                CacheStrategy.CACHE_DEFAULT
            }
            3 -> {
                CacheStrategy.CACHE_DEFAULT_IN_SDK
            }
            else -> {
                CacheStrategy.CACHE_ON_LINE
            }
        }
        // Checks run image, then icon, then video, and stop at the first missing file. An empty
        // URL is skipped, so an ad with no media at all returns true.
        if (ad.imageUrl.isNotEmpty() && !exists(ad.unitId, ad.imageUrl, cacheStrategy)) {
            FLog.offlineAd("Image not cached，unitId：${ad.unitId} ,imageUrl : ${ad.imageUrl}")
            return false
        }
        if (ad.iconUrl.isNotEmpty() && !exists(ad.unitId, ad.iconUrl, cacheStrategy)) {
            FLog.offlineAd("Icon not cached，unitId：${ad.unitId} ,iconUrl : ${ad.iconUrl}")
            return false
        }
        if (ad.videoUrl.isNotEmpty() && !exists(ad.unitId, ad.videoUrl, cacheStrategy)) {
            FLog.offlineAd("Video uncached，unitId：${ad.unitId} ,videoUrl : ${ad.videoUrl}")
            return false
        }
        return true
    }
}
