/*
 * Maps one URL string to another, non-null one.
 */
package com.torrono.sdk.api

import androidx.annotation.Keep

@Keep
interface IHttpProxy {
    fun getProxyUrl(url: String): String
}
