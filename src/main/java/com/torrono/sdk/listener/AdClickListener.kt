/*
 * Reports a tap on an ad together with the url it points to.
 */
package com.torrono.sdk.listener

interface AdClickListener {
    fun onAdClick(url: String)
}
