/*
 * Describes a user's order, with its payment, client and channel details and the last
 * subscription, as Gson reads it from mostly snake_case JSON keys.
 */
package com.garvavan.text.translate.bean.order

import com.google.gson.annotations.SerializedName

/**
 * Some keys differ from their property names: orderId reads m_order_id, lastProductId reads vip_id
 * and lastToken reads subscription_id. Mid, uid, checksum and unit use their own names.
 */
data class UserOrder(
    @SerializedName("m_order_id")
    val orderId: String,
    val mid: String,
    val uid: String,
    val checksum: String,
    @SerializedName("order_name")
    val orderName: String,
    @SerializedName("pay_type")
    val payType: String,
    @SerializedName("client_type")
    val clientType: String,
    @SerializedName("pay_amount")
    val payAmount: String,
    val unit: String,
    @SerializedName("pay_channel")
    val payChannel: String,
    @SerializedName("channel_id")
    val channelId: String,
    @SerializedName("callback_url")
    val callbackUrl: String,
    @SerializedName("pay_channel_detail")
    val payChanelDetail: String,
    @SerializedName("phone_number")
    val phoneNum: String,

    @SerializedName("vip_id")
    val lastProductId: String,
    @SerializedName("subscription_id")
    val lastToken: String,
)
