/*
 * Carries a two-option poll ad together with the feedback shown after a choice. Gson can fill it
 * from the JSON keys on its annotated fields, or toPkOptionInfo can copy it from a FlatAdModel.
 * isNotEmpty then decides whether the data is complete enough to use.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class PkOptionInfo : Serializable {

    @SerializedName("title")
    var pkTitle: String? = ""

    @SerializedName("desc")
    var pkDescription: String? = ""

    @SerializedName("opt_img1")
    var firstOptionImageUrl: String? = ""

    @SerializedName("opt_img2")
    var secondOptionImageUrl: String? = ""

    /**
     * toPkOptionInfo never sets these two, so they keep their empty default there.
     */
    var firstImageFilePath: String? = ""
    var secondImageFilePath: String? = ""

    @SerializedName("opt_btn1")
    var firstOptionText: String? = ""

    @SerializedName("opt_btn2")
    var secondOptionText: String? = ""

    @SerializedName("opt_rate1")
    var firstOptionRatio: Float? = 0f

    @SerializedName("opt_rate2")
    var secondOptionRatio: Float? = 0f

    @SerializedName("show_after_sec")
    var allowShowTime:Int? = 0

    @SerializedName("show_sec")
    var showDuration:Int? = 0


    var feedbackType: String? = ""

    var toastDesc: String? = ""

    var buttonText: String? = ""

    var autoJumpTime: Int? = 2

    var fbTitle: String? = ""
    var fbImageUrl: String? = ""




    /**
     * True only when all six text and image fields are non-empty. The two ratios and the two
     * timing values are only checked for null, so 0 passes.
     */
    private fun isPkInfoNotEmpty():Boolean{
        return  (!pkTitle.isNullOrEmpty() && !pkDescription.isNullOrEmpty() && !firstOptionImageUrl.isNullOrEmpty() &&
                !secondOptionImageUrl.isNullOrEmpty() && !firstOptionText.isNullOrEmpty() && !secondOptionText.isNullOrEmpty()
                && (firstOptionRatio != null && secondOptionRatio != null)) &&
                ( allowShowTime != null && showDuration != null)
    }


    /**
     * Accepts just two feedback types, and both need toastDesc, buttonText and a non-null
     * autoJumpTime. "common_pop" also needs fbTitle and fbImageUrl, while "toast" does not. Any
     * other type, including empty, returns false.
     */
    fun isNotEmpty():Boolean{
        if (isPkInfoNotEmpty() && feedbackType == "common_pop" && (autoJumpTime != null) &&
            (!toastDesc.isNullOrEmpty() && !buttonText.isNullOrEmpty() && !fbTitle.isNullOrEmpty()
                    && !fbImageUrl.isNullOrEmpty())) {
            return true
        }

        if (isPkInfoNotEmpty() && feedbackType == "toast" && autoJumpTime != null &&
            (!toastDesc.isNullOrEmpty() && !buttonText.isNullOrEmpty())
        ) {
            return true
        }
        return false
    }


    companion object {

        /**
         * Copies fields one by one. When pkInfo or feedBackInfo is null, every field taken from it
         * becomes null. This overwrites defaults such as autoJumpTime = 2 and makes isNotEmpty
         * return false.
         */
        fun toPkOptionInfo(adInfo: FlatAdModel) : PkOptionInfo{
            return PkOptionInfo().apply {
                pkTitle = adInfo.pkInfo?.title
                pkDescription = adInfo.pkInfo?.desc
                firstOptionImageUrl = adInfo.pkInfo?.opt_img_1
                secondOptionImageUrl = adInfo.pkInfo?.opt_img_2
                firstOptionText = adInfo.pkInfo?.opt_btn1
                secondOptionText = adInfo.pkInfo?.opt_btn2
                firstOptionRatio = adInfo.pkInfo?.opt_rate1
                secondOptionRatio = adInfo.pkInfo?.opt_rate2

                allowShowTime = adInfo.pkInfo?.showAfterSec.getShowAfterSec()
                showDuration = adInfo.pkInfo?.showSec


                feedbackType = adInfo.feedBackInfo?.popUpType
                toastDesc = adInfo.feedBackInfo?.desc
                autoJumpTime = adInfo.feedBackInfo?.redCntDown
                buttonText = adInfo.feedBackInfo?.btn
                fbTitle = adInfo.feedBackInfo?.title
                fbImageUrl = adInfo.feedBackInfo?.image



            }
        }

    }


}
