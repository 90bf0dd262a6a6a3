/*
 * Networking contract kept through code shrinking by @Keep. It covers setup, Retrofit service
 * creation for a base URL, request body building, and suspending getUrl and postUrl calls whose
 * text comes back in a Result.
 */
package com.torrono.sdk.api

import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.Result

@Keep
interface ApiProvider {
    fun init()
    fun <T> retrofit(baseUrl: String, service: Class<T>): T
    fun buildFlatRequestBody(data: List<Map<String, String>>): Any
    suspend fun getUrl(url: String): Result<String>
    suspend fun postUrl(url: String): Result<String>
}
