/*
 * Describes one purchasable product as Gson reads it from JSON.
 */
package com.garvavan.text.translate.bean.order

import com.google.gson.annotations.SerializedName

/**
 * Each field names its JSON key explicitly; id and rank are Ints, the rest Strings.
 */
data class Product(
    @SerializedName("id")
    val id: Int,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("product_name")
    val productName: String,
    @SerializedName("rank")
    val rank: Int,
)
