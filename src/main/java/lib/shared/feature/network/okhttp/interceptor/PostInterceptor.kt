/*
 * Logs only answers outside 200 to 299; a call that throws instead of answering is not logged, and
 * the response passes on unchanged.
 */
package lib.shared.feature.network.okhttp.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * After the config interceptors: logs a request the server refused.
 */
class PostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            Log.w("PostInterceptor", "${chain.request().url} answered ${response.code}")
        }
        return response
    }
}
