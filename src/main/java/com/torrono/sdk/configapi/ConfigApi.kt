/*
 * Retrofit endpoint for the SDK config of an app id and task, returned as the raw response body.
 */
package com.torrono.sdk.configapi

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

@Keep
interface ConfigApi {
    /**
     * The reply is a ConfigModel JSON, kept as text so it can be stored as it came.
     */
    @Headers("Accept-Encoding:gzip, deflate, br", "accept:*/*")
    @GET("api/sdk/config")
    suspend fun pull(
        @Query("appid") appid: String,
        @Query("task") task: String,
    ): ResponseBody
}
