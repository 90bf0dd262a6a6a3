package app.pay.order

import com.facebook.internal.n_2
import com.google.gson.Gson
import com.heflash.feature.network.utils.NemoHostnameVerifier
import com.heflash.feature.network.utils.TLSSocketFactory
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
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

    /**
     * kind 0 uses RetrofitClient against the accounts host. Any other value builds its own OkHttp
     * client against the pay host.
     */
    override fun invoke(): OrderApi {
        return if (kind == 0) {
            // 调试开关打开时使用测试服务器
            val baseUrl2 = if (n_2.a("debug_net_choose", false)) {
                "http://203.0.113.10:8009/api/accounts/"
            } else {
                "https://accounts.example/api/accounts/"
            }
            RetrofitClient(baseUrl2).create(OrderApi::class.java)
        } else {
            // debug_net_choose is read each time invoke runs. Through the lazy delegates that
            // happens once per factory.
            val baseUrl = if (n_2.a("debug_net_choose", false)) {
                "http://203.0.113.10:6006/"
            } else {
                "https://billing.example/api/pay/"
            }
            val interceptors = arrayListOf<Interceptor>()
            val callAdapterFactories = arrayListOf<CallAdapter.Factory>()
            val builder = OkHttpClient.Builder()
            // PreInterceptor is passed first, config interceptors next, then PostInterceptor, and
            // EndInterceptor last. Keep this order when adding new ones.
            builder.a(PreInterceptor())
            for (interceptor in interceptors) {
                builder.a(interceptor)
            }
            // A null interceptor list from the net config is skipped.
            if (NetworkManager.getNetConfig().interceptors != null) {
                for (interceptor in NetworkManager.getNetConfig().interceptors!!) {
                    builder.a(interceptor)
                }
            }
            builder.a(PostInterceptor())
            val extraConfig = NetworkManager.getNetConfig().extraConfig
            builder.a(EndInterceptor())
            // If TLSSocketFactory cannot be created, the error is only printed and the builder
            // keeps its default socket factory.
            try {
                builder.sslSocketFactory(TLSSocketFactory())
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            builder.hostnameVerifier(NemoHostnameVerifier())
            builder.a(60L, TimeUnit.SECONDS)
            builder.b(60L, TimeUnit.SECONDS)
            builder.c(60L, TimeUnit.SECONDS)
            builder.eventListenerFactory(OkHttpEventManager.getInstance().eventListenerFactory)
            val retrofitBuilder = Retrofit.Builder()
            for (factory in callAdapterFactories) {
                retrofitBuilder.addCallAdapterFactory(factory)
            }
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(Gson()))
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.client(builder.build())
            val retrofitNoAuthHeader = retrofitBuilder.build()
            retrofitNoAuthHeader.create(OrderApi::class.java)
        }
    }

    companion object {
        /**
         * These two singletons are the lazy initializers for accountsApi and orderApi.
         */
        val accountsFactory = ServiceFactory(0)
        val payFactory = ServiceFactory(1)
    }
}
