/*
 * An AdRequest can only be made through its builder. build starts the load through
 * AdResponseLoader before returning the request object, so building twice loads twice.
 */
package com.torrono.sdk.adrequest

import com.torrono.sdk.adsource.AdSourceType
import com.torrono.sdk.callback.AdLoadListener
import com.torrono.sdk.loader.AdResponseLoader

/**
 * One ad request of a unit; building it sends it, and the answer reaches adCallback.
 */
class AdRequest private constructor(val unitId: String, val adType: String, val requestType: AdSourceType) {

    class AdRequestBuilder(private val unitId: String, private val adType: String) {
        var trackingParams: MutableMap<String?, String?> = HashMap()
        var adCallback: AdLoadListener? = null
        var requestType: AdSourceType = AdSourceType.AdInfo

        fun build(): AdRequest {
            val params = HashMap<String, String>()
            // Entries with a null key or a null value are dropped, e.g. {a=1, b=null} sends only
            // a=1.
            trackingParams.forEach { (key, value) -> if (key != null && value != null) params[key] = value }
            // requestType is only stored on the returned request; the load itself gets the unit,
            // type, parameters and callback.
            AdResponseLoader(unitId, adType).load(params, adCallback)
            return AdRequest(unitId, adType, requestType)
        }
    }
}
