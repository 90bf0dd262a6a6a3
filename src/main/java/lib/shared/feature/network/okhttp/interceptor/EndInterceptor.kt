/*
 * Logs method, url and status once the inner chain answers; a call that throws from proceed logs
 * nothing here.
 */
package lib.shared.feature.network.okhttp.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Last in the chain: logs each request with its status.
 */
class EndInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Log.d("EndInterceptor", "${request.method} ${request.url} -> ${response.code}")
        return response
    }
}
