/*
 * Routes OkHttp logging lines into FLog, with one logger for general traffic and one for tracking
 * links.
 */
package com.torrono.sdk.net

import com.torrono.sdk.core.base.log.FLog
import okhttp3.logging.HttpLoggingInterceptor

object FlatHttpLogger {
    val logger = HttpLoggingInterceptor.Logger { FLog.network(it) }
}

object FlatTrackingLinkHttpLogger {
    val logger = HttpLoggingInterceptor.Logger { FLog.trackingLink(it) }
}
