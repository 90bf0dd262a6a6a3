/*
 * Runs a given Runnable off the caller's thread by handing it to a single-thread executor created
 * by Executors for that call.
 */
package com.torrono.sdk.core.base.common.thread

import androidx.annotation.Keep
import java.util.concurrent.Executors

@Keep
class FlatExecutor private constructor() {

    companion object {
        private val instance by lazy { FlatExecutor() }
    }

    fun execute(runnable: Runnable) {
        Executors.newSingleThreadExecutor().execute(runnable)
    }

}
