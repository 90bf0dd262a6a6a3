package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class FlatAdModel : Serializable {
    companion object

    /**
     * Gson maps by the SerializedName keys, so "type" fills popUpType; the key, not the property
     * name, must match the payload.
     */
    data class AdFeedBackInfoModel(
        @SerializedName("type")
        val popUpType: String? = null,
        @SerializedName("desc")
        val desc: String? = null,
        @SerializedName("red_cnt_down")
        val redCntDown: Int? = null,
        @SerializedName("img")
        val image: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("btn")
        val btn: String? = null,

        @SerializedName("img_w")
        val imgW: Int? = null,

        @SerializedName("img_h")
        val imgH: Int? = null
    ) : Serializable{
        /**
         * Requires image, title, desc, btn and popUpType to be non-blank; redCntDown, imgW and
         * imgH may still be null.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank() && !title.isNullOrBlank() && !desc.isNullOrBlank() && !btn.isNullOrBlank() && !popUpType.isNullOrBlank()
        }
    }
    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("image")
    var image: MutableList<AdImage>? = null
}
