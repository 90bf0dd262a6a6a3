/*
 * Builds OrderApi Retrofit services for two backends, chosen by kind: 0 selects accounts and any
 * other value selects pay. Each instance is a function, so it can act as a lazy initializer, and
 * every invoke builds a new client. The base URL is read from preferences at invoke time. With
 * debug_net_choose on, it is the host stored under KEY_HOST, or a default, plus a path; otherwise
 * it is a fixed HTTPS URL. The pay branch assembles its own OkHttp client and Retrofit instead of
 * using RetrofitClient.
 */
package app.pay.order

import com.google.gson.Gson
import com.heflash.feature.network.utils.NemoHostnameVerifier
import com.heflash.feature.network.utils.TLSSocketFactory
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import app.support.core.tools.prefs.PreferenceUtil
import java.util.concurrent.TimeUnit
import lib.shared.feature.network.NetworkManager
import lib.shared.feature.network.client.RetrofitClient
import lib.shared.feature.network.okhttp.OkHttpEventManager
import lib.shared.feature.network.okhttp.interceptor.EndInterceptor
import lib.shared.feature.network.okhttp.interceptor.PostInterceptor
import lib.shared.feature.network.okhttp.interceptor.PreInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 返回服务代表当前环境
 */
class ServiceFactory private constructor(val kind : Int) : () -> OrderApi {

    override fun invoke(): OrderApi {
        // Only kind 0 takes the accounts branch; payFactory's kind 1 falls to else.
        return if (kind == 0) {
            // 调试开关打开时使用测试服务器
            val baseUrl2 = if (PreferenceUtil.getBoolean("debug_net_choose", false)) {
                "${PreferenceUtil.getString(KEY_HOST, "http://203.0.113.10:8009")}/api/accounts/"
            } else {
                "https://accounts.example/api/accounts/"
            }
            RetrofitClient(baseUrl2).create(OrderApi::class.java)
        } else {
            val baseUrl = if (PreferenceUtil.getBoolean("debug_net_choose", false)) {
                "${PreferenceUtil.getString(KEY_HOST, "http://203.0.113.10:6006")}/"
            } else {
                "https://billing.example/api/pay/"
            }
            val interceptors = arrayListOf<Interceptor>()
            val callAdapterFactories = arrayListOf<CallAdapter.Factory>()
            val builder = OkHttpClient.Builder()
            // Interceptors run in the order added: PreInterceptor, then the NetworkManager config
            // interceptors, then PostInterceptor, with EndInterceptor last.
            builder.addInterceptor(PreInterceptor())
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
            // When the config has no interceptor list, only the fixed interceptors are added.
            if (NetworkManager.getNetConfig().interceptors != null) {
                for (interceptor in NetworkManager.getNetConfig().interceptors!!) {
                    builder.addInterceptor(interceptor)
                }
            }
            builder.addInterceptor(PostInterceptor())
            val extraConfig = NetworkManager.getNetConfig().extraConfig
            builder.addInterceptor(EndInterceptor())
            // If TLSSocketFactory cannot be created, the stack trace is printed and the builder
            // keeps OkHttp's default SSL setup.
            try {
                val socketFactory = TLSSocketFactory()
                builder.sslSocketFactory(socketFactory, socketFactory.trustManager)
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            builder.hostnameVerifier(NemoHostnameVerifier())
            // Connect, read and write each time out after 60 seconds.
            builder.connectTimeout(60L, TimeUnit.SECONDS)
            builder.readTimeout(60L, TimeUnit.SECONDS)
            builder.writeTimeout(60L, TimeUnit.SECONDS)
            builder.eventListenerFactory(OkHttpEventManager.getInstance().eventListenerFactory)
            val retrofitBuilder = Retrofit.Builder()
            for (factory in callAdapterFactories) {
                retrofitBuilder.addCallAdapterFactory(factory)
            }
            // The Gson converter parses JSON replies into the BaseResponse types declared in
            // OrderApi.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(Gson()))
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.client(builder.build())
            val retrofitNoAuthHeader = retrofitBuilder.build()
            retrofitNoAuthHeader.create(OrderApi::class.java)
        }
    }

    companion object {
        /** The test servers' address ("http://host:port"), used while debug_net_choose is on. */
        const val KEY_HOST = "debug_net_host"

        /**
         * Both instances are shared singletons; kind is fixed when each one is constructed.
         */
        val accountsFactory = ServiceFactory(0)
        val payFactory = ServiceFactory(1)
    }
}
