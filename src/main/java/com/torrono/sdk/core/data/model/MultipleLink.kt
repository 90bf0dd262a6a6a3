/*
 * Immutable link record that Gson fills from snake_case JSON keys; every field is nullable,
 * defaulting to an empty string or 0.
 */
package com.torrono.sdk.core.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MultipleLink(@SerializedName("ad_link") val adLink: String? = "",
                        @SerializedName("ad_action") val adAction: String? = "",
                        @SerializedName("link_type") val linkType: String? = "",
                        @SerializedName("download_switch") val downloadSwitch: Int? = 0
) : Serializable
