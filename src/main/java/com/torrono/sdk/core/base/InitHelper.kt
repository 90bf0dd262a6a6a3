/*
 * Holds process-wide SDK init state: a status code from the four constants, where isInit is true
 * only for INIT_STATUS_SUC, plus two millisecond timestamps.
 */
package com.torrono.sdk.core.base

import androidx.annotation.Keep

@Keep
object InitHelper {

    const val INIT_STATUS_UN_USE = 0

    const val INIT_STATUS_RUNNING = 1

    const val INIT_STATUS_SUC = 2

    const val INIT_STATUS_FAIL = 3

    val isInit: Boolean
        get() = status == INIT_STATUS_SUC

    @Volatile
    var status = INIT_STATUS_UN_USE

    var initTime = System.currentTimeMillis()

    var doInitTime = 0L
}
