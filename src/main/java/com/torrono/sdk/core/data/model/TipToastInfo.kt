/*
 * Gson-mapped popup or toast content; every JSON value, including the countdown and image sizes,
 * is kept as a nullable string.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class TipToastInfo : Serializable {

    @SerializedName("pop_up_type")
    var popUpType: String? = ""

    @SerializedName("desc")
    var popUpDesc: String? = ""

    @SerializedName("red_cnt_down")
    var redCntDown: String? = ""

    @SerializedName("img")
    var popUpImg: String? = ""

    @SerializedName("title")
    var popUpTitle: String? = ""

    @SerializedName("btn")
    var popUpBtn: String? = ""

    @SerializedName("img_w")
    var imgW: String? = ""

    @SerializedName("img_h")
    var imgH: String? = ""

    /**
     * chooseRatio has no SerializedName and is non-null, defaulting to an empty string.
     */
    var chooseRatio: String = ""

}
