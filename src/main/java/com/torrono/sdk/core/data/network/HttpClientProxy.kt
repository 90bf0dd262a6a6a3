package com.torrono.sdk.core.data.network

import w.y_2

object HttpClientProxy {

    @Volatile
    private var sCreator: ICreateBuilder? = null

    @JvmStatic
    fun createABuilder(): y_2.b {
        // The local copy keeps a concurrent setCreateBuilder from swapping the creator between the
        // check and the call.
        val creator = sCreator
        if (creator != null) {
            val builder = creator.createABuilder()
            if (builder != null) {
                return builder
            }
        }
        // This is the fallback when no creator is set or it returns null.
        return y_2.b()
    }

    fun setCreateBuilder(sCreator: ICreateBuilder?) {
        HttpClientProxy.sCreator = sCreator
    }

    interface ICreateBuilder {
        fun createABuilder(): y_2.b
    }
}
