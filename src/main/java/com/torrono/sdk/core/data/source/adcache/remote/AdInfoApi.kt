/*
 * Retrofit endpoint that fetches one unit's ads for an app as the raw body, left for the caller to
 * parse.
 */
package com.torrono.sdk.core.data.source.adcache.remote

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

@Keep
interface AdInfoApi {
    /**
     * The ads of one unit, as the ad server's JSON.
     */
    @GET("api/sdk/ads")
    suspend fun getAds(
        @Query("appid") appid: String,
        @Query("unitid") unitId: String,
    ): ResponseBody
}
