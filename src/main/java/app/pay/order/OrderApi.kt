/*
 * Retrofit service with four suspend POST endpoints for a VIP purchase: listing products, creating
 * an order, requesting payment and reporting the payment result. Three endpoints send
 * form-url-encoded fields. payOrder instead takes a prebuilt FormBody as the whole request body.
 * Each endpoint returns a BaseResponse wrapping the parsed data.
 */
package app.pay.order

import com.google.gson.JsonObject
import com.garvavan.text.translate.bean.BaseResponse
import com.garvavan.text.translate.bean.order.PayOrder
import com.garvavan.text.translate.bean.order.Product
import com.garvavan.text.translate.bean.order.UserOrder
import okhttp3.FormBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OrderApi {
    /**
     *
     * 创建订单
     * uid
    product_id
    token
    pay_type --- 	向服务器请求下单的支付渠道
    client_type --- 字符固定为 "WAP"
     */
    @FormUrlEncoded
    @POST("vip/order")
    suspend fun createVipOrder(@Field("uid")uid: String, @Field("token") token: String, @Field("product_id") productId: String, @Field("pay_type") payType: String, @Field("client_type") clientType: String) : BaseResponse<UserOrder>

    /**
     * 请求支付
     * @param body 表单格式的订单信息
     */
    @POST("pay/order")
    suspend fun payOrder(@Body body: FormBody) : BaseResponse<PayOrder>

    /**
     * 支付结果 data mid order_id
     */
    @FormUrlEncoded
    @POST("callback/sdk_callback")
    suspend fun sdkCallback(@Field("data") data: String,
                            @Field("order_id") order_id: String, @Field("mid") mid: String) : BaseResponse<JsonObject>

    /**
     * Posts the single anm field; the shown caller always passes a fixed value.
     */
    @FormUrlEncoded
    @POST("vip/products")
    suspend fun fetchProducts(@Field("anm") anm: String) : BaseResponse<List<Product>>
}
