package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class FlatAdModel : Serializable {

    @SerializedName("imp_trackers")
    var imp_trackers: MutableList<String>? = null

    @SerializedName("image")
    var image: List<AdImage>? = null

    /**
     * Gson still fills this val, since it writes fields reflectively.
     */
    @SerializedName("video")
    val video: AdVideo? = null

    var duration: String? = null


    data class Reward(
        @SerializedName("reward_notify_url")
        val reward_notify_url: String? = null,
        @SerializedName("remain_sec")
        val remain_sec: Int? = null,
    ) : Serializable

    data class AdImage(

        @SerializedName("h")
        val h: Int? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("w")
        val w: Int? = null,
    ) : Serializable

    data class AdVideo(
        @SerializedName("h")
        var h: Int? = null,
        @SerializedName("w")
        var w: Int? = null,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("duration")
        var duration: String? = null,
        @SerializedName("imp_trackers")
        var imp_trackers: List<String> = emptyList(),
        @SerializedName("imp2_trackers")
        var imp2_trackers: List<String> = emptyList(),
        @SerializedName("imp5_trackers")
        var imp5_trackers: List<String> = emptyList(),
        @SerializedName("imp7_trackers")
        var imp7_trackers: List<String> = emptyList(),
        @SerializedName("impf_trackers")
        var impf_trackers: List<String> = emptyList(),
        @SerializedName("adBtnJumpType")
        val adBtnJumpType: Int? = null,

        ) : Serializable

}
