package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
open class FlatAdModel : Serializable {


    @JvmField
    @SerializedName("desc")
    var desc: String? = null

    @JvmField
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @SerializedName("image")
    var image: List<AdImage>? = null

    /**
     * Every field is nullable because any key may be missing from the JSON.
     */
    data class AdPopGeneral(
        @SerializedName("img") val image: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("btn") val btn: String? = null,
        @SerializedName("red_cnt_down") val redCntDown: Int? = null,
        @SerializedName("show_after_sec") val showAfterSec: Int? = null,
        @SerializedName("show_sec") val showSec: Int? = null,
        @SerializedName("img_w") val imgW: Int? = null,
        @SerializedName("img_h") val imgH: Int? = null,
    ) : Serializable {

        /**
         * Ready only when image, title and desc are all non-blank; btn and the timing fields may
         * be absent.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank()
                    && !title.isNullOrBlank() && !desc.isNullOrBlank()
        }

    }

    data class AdPKInfoModel(
        @SerializedName("title") val title: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("show_after_sec") val showAfterSec: Int? = null,
        @SerializedName("show_sec") val showSec: Int? = null,
        @SerializedName("opt_img1") val opt_img_1: String? = null,
        @SerializedName("opt_img2") val opt_img_2: String? = null,
        @SerializedName("opt_btn1") val opt_btn1: String? = null,
        @SerializedName("opt_btn2") val opt_btn2: String? = null,
        @SerializedName("opt_rate1") val opt_rate1: Float? = null,
        @SerializedName("opt_rate2") val opt_rate2: Float? = null,

        ) : Serializable


    data class AdToastInfoModel(
        @SerializedName("pop_up_type") val popUpType: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("red_cnt_down") val redCntDown: Int? = null,
        @SerializedName("img") val image: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("btn") val btn: String? = null,
    ) : Serializable {

        /**
         * Ready only when image, title and button text are all non-blank; desc is not required
         * here, unlike AdPopGeneral, and a whitespace-only value counts as missing.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank()
                    && !title.isNullOrBlank() && !btn.isNullOrBlank()
        }

    }

}
