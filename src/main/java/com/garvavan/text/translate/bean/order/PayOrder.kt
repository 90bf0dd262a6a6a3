/*
 * Holds one payment order's fields as an immutable value that Gson fills from JSON.
 */
package com.garvavan.text.translate.bean.order

import com.google.gson.annotations.SerializedName

/**
 * Only orderId reads a renamed key, order_id.
 */
data class PayOrder(
    val uid: String,
    val mid: String,
    @SerializedName("order_id")
    val orderId: String,
    val checksum: String,
    val amount: String
)
