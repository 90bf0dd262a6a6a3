/*
 * Reports a web view page load starting, finishing, or failing with a message.
 */
package com.torrono.sdk.listener

interface WebViewListener {
    fun onLoadStart()
    fun onLoadFinish()
    fun onLoadFail(msg: String)
}
