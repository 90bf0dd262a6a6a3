/*
 * Process-wide server addresses and app credentials as mutable strings, all empty until set, plus
 * helpers that turn a configured domain into a base URL.
 */
package com.torrono.sdk.config

import androidx.annotation.Keep

/**
 * The SDK's server addresses, filled from SdkConfig's domains at initialize.
 */
@Keep
object ApiUrls {
    var appId = ""
    var appToken = ""
    var baseUrl = ""
    var adUrl = ""
    var backUpUrl = ""
    var resUrl = ""
    val logUrl: String get() = baseUrl

    fun getChannel(): String = baseUrl

    fun getAppKey(): String = appId

    fun pickUrl(domain: String, default: String): String = if (domain.isEmpty()) default else formatUrl(domain)

    /**
     * Retrofit needs a scheme and a closing slash.
     */
    fun formatUrl(url: String): String {
        val withScheme = if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }
}
