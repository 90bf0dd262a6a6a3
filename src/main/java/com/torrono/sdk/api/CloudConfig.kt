package com.torrono.sdk.api

import androidx.annotation.Keep
import com.torrono.sdk.core.data.model.ConfigModel

/**
 * The remote config as typed values; update() takes a freshly pulled ConfigModel.
 */
@Keep
interface CloudConfig {
    val sampleRateAdsActions: Map<String, Map<String, Int>>
    val sampleRateAll: Int
    val sampleRateMost: Int
    val sampleRateSecMost: Int
    val sampleRateDevHigh: Int
    val sampleRateDevNor: Int
    val sampleRateDevLow: Int
    val sampleRateUnknown: Int
    val sampleRateNo: Int
    val trackingLinkTimeout: Long
    val overdueTime: Int
    val overtime: Int
    val backupDomain: String
    val interstitial_carousel_enable: Boolean
    val native_carousel_enable: Boolean
    val jsLoadad: Int
    val tmpls: Map<String, String>
    fun isCommonReq(): Int
    fun update(model: ConfigModel)
}
