/*
 * Wires an OkHttp client into Retrofit for one base url with Gson conversion; create returns an
 * implementation of the given service interface.
 */
package lib.shared.feature.network.client

import lib.shared.feature.network.NetworkManager
import lib.shared.feature.network.okhttp.OkHttpEventManager
import lib.shared.feature.network.okhttp.interceptor.EndInterceptor
import lib.shared.feature.network.okhttp.interceptor.PostInterceptor
import lib.shared.feature.network.okhttp.interceptor.PreInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * A Retrofit client for one host, with the interceptors of the net config between PreInterceptor
 * and PostInterceptor.
 */
class RetrofitClient(baseUrl: String) {

    private val retrofit: Retrofit

    init {
        val builder = OkHttpClient.Builder().addInterceptor(PreInterceptor())
        // The config's interceptors are added now, so later changes to the config do not reach
        // this client; a null list adds none.
        NetworkManager.getNetConfig().interceptors?.forEach { builder.addInterceptor(it) }
        // Application interceptors run in the order added, so the config interceptors see
        // PreInterceptor's Accept header and EndInterceptor, innermost, sees the answer first.
        builder.addInterceptor(PostInterceptor())
            .addInterceptor(EndInterceptor())
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .eventListenerFactory(OkHttpEventManager.getInstance().eventListenerFactory)
        // Retrofit requires the base url to end in a slash, or build throws.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
