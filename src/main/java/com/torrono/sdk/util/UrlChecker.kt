/*
 * Checks whether a url contains the configured origin domain as a substring; an empty origin
 * matches no url.
 */
package com.torrono.sdk.util

import com.torrono.sdk.core.data.koin.DataModule

/**
 * A double tracking link is one on the config's origin domain: it may be sent again through the
 * backup domain.
 */
object UrlChecker {
    fun isDoubleTrackingLink(url: String): Boolean {
        val origin = DataModule.config.originDomain
        return origin.isNotEmpty() && url.contains(origin)
    }
}
