/*
 * Gson-mapped product entry with price strings and lists of click and impression tracker URLs.
 */
package com.torrono.sdk.core.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ProductItem : Serializable {
    /**
     * productId is a non-null Long that stays 0 when the JSON lacks product_id, while id is a
     * separate nullable string key.
     */
    @SerializedName("product_id")
    var productId: Long = 0

    @SerializedName("image")
    var image: String? = ""

    @SerializedName("price")
    var price: String? = ""

    @SerializedName("ori_price")
    var oriPrice: String? = ""

    @SerializedName("discount")
    var discount: String? = ""

    @SerializedName("desc")
    var desc: String? = ""

    @SerializedName("id")
    var id: String? = ""

    @SerializedName("link")
    var link: String? = ""

    @SerializedName("click_trackers")
    var clickTrackers: List<String> = ArrayList<String>()

    @SerializedName("imp_trackers")
    var impTrackers: List<String> = ArrayList<String>()
}
