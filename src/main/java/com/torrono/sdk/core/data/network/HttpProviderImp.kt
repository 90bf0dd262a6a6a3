/*
 * Supplies the SDK's network access through the ApiProvider contract. It builds Retrofit services
 * on a shared OkHttpClient, creates flat request bodies, and runs suspend GET and POST calls that
 * return the response text wrapped in Result. init must run before retrofit, because it fills the
 * lateinit client that every Retrofit instance uses. GET goes straight through DataModule.flatNet.
 * POST builds an OkHttp form request and bridges its enqueue callback into a coroutine. Both then
 * read the body as a string, log it, and turn failures into Result.failure carrying the exception
 * message.
 */
package com.torrono.sdk.core.data.network

import androidx.annotation.Keep
import com.torrono.sdk.net.FlatNetCallback
import com.torrono.sdk.net.FlatRequestBody
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.api.ApiProvider
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Keep
class HttpProviderImp : ApiProvider {

    /**
     * A new Retrofit is built on every call, so services share the client but not the Retrofit
     * instance, and responses are parsed by a fresh Gson.
     */
    private fun createRetrofit(baseUrl: String, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(okHttpClient)
            .build()
    }

    /**
     * Stays unset until init runs, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var okHttpClient: OkHttpClient

    override fun init() {
        okHttpClient = DataModule.okHttpClient
    }

    /**
     * Creates the [service] Api interface for the given base URL.
     */
    override fun <T> retrofit(baseUrl: String, service: Class<T>): T {
        return createRetrofit(baseUrl, okHttpClient).create(service)
    }

    /**
     * Builds the flat request body for the given data.
     */
    override fun buildFlatRequestBody(data: List<Map<String, String>>): Any {
        return FlatRequestBody(CoroutineLauncher.scope(), data)
    }

    override suspend fun getUrl(url: String): Result<String> {
        val flatNet = DataModule.flatNet
        val result = flatNet.get(url)
        FLog.network("get request：$url")
        return if (result.isSuccess()) {
            val response = result.get()
            // The body can be read only once, so the string is kept for both the log and the
            // result, and a null response or body gives an empty string.
            val responseString = response?.body?.string() ?: ""
            FLog.network("get request suc, response：$responseString")
            Result(responseString)
        } else {
            Result.failure(result.exception()?.message ?: "")
        }
    }

    @Throws(IOException::class)
    override suspend fun postUrl(url: String): Result<String> {
        val flatNet = DataModule.flatNet
        // The map starts empty, so the form is posted with no fields.
        val map = HashMap<String, String>()
        // Suspends until the continuation is resumed, either by the callback handed to enqueue or
        // by the catch block when building or enqueuing the request throws.
        val result = suspendCoroutine<Result<Response>> { continuation ->
            try {
                val builder = FormBody.Builder()
                map.forEach {
                    builder.add(it.key, it.value)
                }
                val body: okhttp3.RequestBody = builder.build()
                val request = Request.Builder().url(url).post(body)
                flatNet.callFactory.newCall(request.build())
                    .enqueue(FlatNetCallback(continuation))
            } catch (e: Exception) {
                FLog.errorLog(e)
                continuation.resume(Result.failure(e))
            }
        }
        FLog.network("post request：$url")
        return if (result.isSuccess()) {
            val response = result.get()
            val responseString = response?.body?.string() ?: ""
            FLog.network("post request suc, response：$responseString")
            Result(responseString)
        } else {
            Result.failure(result.exception()?.message ?: "")
        }
    }

}
