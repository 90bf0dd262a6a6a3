/*
 * A callback pair for the outcome of handing a link to another app.
 */
package com.torrono.sdk.web

/**
 * Hears whether a link the internal browser hands on opened in another app.
 */
interface WebListener {
    fun onLaunchFailed()

    fun onLaunchSuccess()
}
