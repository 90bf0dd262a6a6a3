/*
 * Retrofit endpoint that POSTs a prepared request body to the SDK error-log tracking path, sending
 * the app id as the appid query parameter and accepting gzip, deflate or br encoded responses.
 */
package com.torrono.sdk.library.errorcollector.source.remote

import androidx.annotation.Keep

import com.torrono.sdk.core.base.model.FlatEncodingResult

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@Keep
interface ErrorCollectorApi {

    @Headers("Accept-Encoding:gzip, deflate, br", "accept:*/*")
    @POST("api/tracker/tracking/sdk_err_log")
    suspend fun upload(
        @Query("appid") appid: String,
        @Body body: RequestBody,
    ) : FlatEncodingResult

}
