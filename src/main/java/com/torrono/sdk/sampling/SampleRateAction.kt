package com.torrono.sdk.sampling

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of the config's base.simple_rate.actions: the sampling rate of each event action
 * (action -> rate) for one ad type ("" for every type).
 */
@Keep
data class SampleRateAction(
    @SerializedName("ad_type") val adType: String? = null,
    @SerializedName("actions") val actions: Map<String, Int>? = null
) : Serializable
