package com.torrono.sdk.sampling

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.torrono.sdk.core.data.model.ConfigModel
import java.io.Serializable

/**
 * The sampling rates of one ad type ("" for all types): action name to rate 1..100.
 */
@Keep
class SampleRateAction(
    @SerializedName("ad_type")
    val adType: String? = null,
    @SerializedName("actions")
    val actions: List<ConfigModel.SampleRate.Cover.Item>? = null
) : Serializable
