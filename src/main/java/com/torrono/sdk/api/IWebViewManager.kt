/*
 * Web cache contract: initWebCaches takes a size limit, and addWebCache takes an optional string
 * map with its own limit.
 */
package com.torrono.sdk.api

import androidx.annotation.Keep

@Keep
interface IWebViewManager {
    fun initWebCaches(maxSize: Int)
    fun addWebCache(map: Map<String, String>?, maxSize: Int)
}
