/*
 * A cache strategy picks where an ad resource is kept. CacheRepository turns a resource URL into a
 * local File under that strategy, wrapped in a Result.
 */
package com.torrono.sdk.cache

import com.torrono.sdk.core.base.model.Result
import java.io.File

enum class CacheStrategy { CACHE_ON_LINE, CACHE_OFF_LINE, CACHE_DEFAULT, CACHE_DEFAULT_IN_SDK }

interface CacheRepository {
    /**
     * The local copy of [url] for the ad unit, downloaded first when missing.
     */
    suspend fun getCachedFile(unitId: String, url: String, strategy: CacheStrategy): Result<File>
}
