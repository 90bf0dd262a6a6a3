/*
 * Replaces any Accept header the request already carried, since header() sets rather than adds a
 * value.
 */
package lib.shared.feature.network.okhttp.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * First in the chain: asks every server for JSON.
 */
class PreInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
