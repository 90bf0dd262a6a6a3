package com.torrono.sdk.flavors

import androidx.annotation.Keep

@Keep
interface FlatProjectFlavors {

    /**
     * App Project flavor name
     */
    fun name(): String

    fun isHttpWebViewProxy(): Boolean

    /**
     * @param url: click to url
     * @param creativeId: original creativeId
     * @param creativeType: original creativeType
     * @param adUnit: ad unit Id
     * @param reqId: request Id
     */
    fun adClickWeb(
        url: String,
        creativeId: String,
        creativeType: String,
        adUnit: String,
        reqId: String
    ): Boolean

    /**
     * The empty companion lets callers add extension members on FlatProjectFlavors.Companion.
     */
    companion object
}
