/*
 * Stamps each outgoing request with identifying headers taken from CoreModule, then passes it down
 * the chain.
 */
package com.torrono.sdk.interceptor

import com.torrono.sdk.core.base.koin.CoreModule
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the SDK's app id, token and host package to every request.
 */
class FlatNetHeaderInterceptor : Interceptor {
    /**
     * header() replaces any value of the same name already on the request, so each of these
     * headers is sent once.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("appid", CoreModule.getAppId())
            .header("apptoken", CoreModule.getAppToken())
            .header("pkg", CoreModule.context.packageName)
            .build()
    )
}
