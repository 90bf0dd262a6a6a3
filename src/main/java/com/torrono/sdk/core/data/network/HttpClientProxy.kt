/*
 * Hands out OkHttpClient.Builder instances, preferring one from an installed ICreateBuilder and
 * otherwise returning a plain new builder.
 */
package com.torrono.sdk.core.data.network

import okhttp3.OkHttpClient

object HttpClientProxy {

    /**
     * Volatile makes a creator set on one thread visible to others. createABuilder reads it once
     * into a local so a concurrent reset can't change it between check and use.
     */
    @Volatile
    private var sCreator: ICreateBuilder? = null

    @JvmStatic
    fun createABuilder(): OkHttpClient.Builder {
        val creator = sCreator
        if (creator != null) {
            val builder = creator.createABuilder()
            if (builder != null) {
                return builder
            }
        }
        return OkHttpClient.Builder()
    }

    fun setCreateBuilder(sCreator: ICreateBuilder?) {
        HttpClientProxy.sCreator = sCreator
    }

    interface ICreateBuilder {
        fun createABuilder(): OkHttpClient.Builder
    }
}
