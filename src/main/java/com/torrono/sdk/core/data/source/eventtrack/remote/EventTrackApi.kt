/*
 * Retrofit POST that sends a body of tracked events for an app id and parses the reply into
 * EventTrackResult.
 */
package com.torrono.sdk.core.data.source.eventtrack.remote

import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.EventTrackResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@Keep
interface EventTrackApi {
    @POST("api/tracker/tracking/sdk_log")
    suspend fun upload(
        @Query("appid") appid: String,
        @Body body: RequestBody,
    ): EventTrackResult
}
