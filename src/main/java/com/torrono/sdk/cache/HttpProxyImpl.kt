/*
 * Adapts IHttpProxy to FlatAdSDK.proxy, and returns an empty string instead of throwing when the
 * lookup fails.
 */
package com.torrono.sdk.cache

import androidx.annotation.Keep

import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.api.IHttpProxy

@Keep
class HttpProxyImpl : IHttpProxy {

    override fun getProxyUrl(url: String): String {
        var cacheUrl = ""
        try {
            cacheUrl = FlatAdSDK.proxy.getProxyUrl(url, true)
        } catch (e: Throwable) {
            FLog.error(e)
        }
        return cacheUrl
    }
}
