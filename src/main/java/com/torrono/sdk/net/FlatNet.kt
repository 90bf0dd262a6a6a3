/*
 * Wraps OkHttp calls as suspend functions that return the SDK's Result, and provides a shared
 * client builder and a retrying interceptor. Calls are enqueued and resumed through
 * FlatNetCallback.
 */
package com.torrono.sdk.net

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The SDK's HTTP calls: [get] on the main client, [request] for tracking links on the client
 * that follows no redirects.
 */
@Keep
class FlatNet(
    val okHttpClient: OkHttpClient,
    val okHttpClient302: OkHttpClient,
    val trackingLinkClient: OkHttpClient,
    val client: OkHttpClient
) {
    val callFactory: Call.Factory get() = okHttpClient

    /**
     * A successful Result holds an open Response, whatever its status code, and the caller must
     * close it.
     */
    suspend fun get(url: String): Result<Response> = call(okHttpClient, url)

    suspend fun request(url: String): Result<Response> = call(trackingLinkClient, url)

    /**
     * suspendCoroutine cannot be cancelled: the coroutine waits for the callback, and cancelling
     * it does not cancel the OkHttp call.
     */
    private suspend fun call(client: OkHttpClient, url: String): Result<Response> =
        suspendCoroutine { continuation ->
            try {
                // A malformed url makes Request.Builder.url throw before the call is enqueued; the
                // catch turns that into a failed Result instead of an exception.
                client.newCall(Request.Builder().url(url).build()).enqueue(FlatNetCallback(continuation))
            } catch (e: Exception) {
                FLog.errorLog(e)
                continuation.resumeWith(kotlin.Result.success(Result.failure(e)))
            }
        }

    companion object {
        /**
         * Each timeout is 15 s; callers add their own interceptors to the returned builder.
         */
        fun createOkHttpBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)

        /**
         * Tries a call again after an IOException, [maxRetry] times at most.
         */
        class RetryInterceptor(private val maxRetry: Int = 2) : Interceptor {
            // Calls proceed again on the same chain, which OkHttp allows in an application
            // interceptor but not in a network one.
            override fun intercept(chain: Interceptor.Chain): Response {
                var attempt = 0
                while (true) {
                    try {
                        return chain.proceed(chain.request())
                    } catch (e: IOException) {
                        // With maxRetry 2, failures one and two are logged and retried and the
                        // third is thrown, so a call is tried at most three times; HTTP error
                        // codes are returned, not retried.
                        if (++attempt > maxRetry) throw e
                        FLog.network("retry $attempt: ${chain.request().url}")
                    }
                }
            }
        }
    }
}
