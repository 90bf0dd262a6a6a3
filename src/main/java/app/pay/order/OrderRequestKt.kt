/*
 * Wraps OrderApi calls in suspend functions that turn any thrown Exception into a null result, so
 * callers check for null instead of catching. Two OrderApi instances are built lazily: accountsApi
 * handles products and order creation, and orderApi handles payment and the result callback.
 * payOrder needs a UserOrder, the type that createUserOrder's response wraps.
 */
package app.pay.order

import app.pay.order.ServiceFactory.Companion.accountsFactory
import app.pay.order.ServiceFactory.Companion.payFactory
import app.log.Logger
import com.google.gson.JsonObject
import com.garvavan.text.translate.bean.BaseResponse
import com.garvavan.text.translate.bean.order.PayOrder
import com.garvavan.text.translate.bean.order.Product
import com.garvavan.text.translate.bean.order.UserOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

/**
 * ServiceFactory is a () -> OrderApi, so it serves directly as the lazy initializer: the client is
 * built on first access and reused afterwards, so debug host changes made later do not reach this
 * instance.
 */
@get:JvmName("lazyOrderApi")
private val orderApi by lazy(payFactory)
/**
 * Built by the kind 0 factory, which targets the accounts base URL.
 */
private val accountsApi by lazy(accountsFactory)

fun getOrderApi(): OrderApi {
    return orderApi
}

suspend fun fetchProductList() = withContext(Dispatchers.IO) {
    try {
        accountsApi.fetchProducts("utranit")
    } catch (e: Exception) {
        null
    }
}

suspend fun createUserOrder(uid: String, token: String, productId: String, payType: String): BaseResponse<UserOrder>? {
    return withContext(Dispatchers.IO) {
        try {
            accountsApi.createVipOrder(uid = uid, productId = productId, token = token, payType = payType, clientType = "WAP")
        } catch (e: Exception) {
            null
        }
    }
}

suspend fun payOrder(order: UserOrder): BaseResponse<PayOrder>? {
    // A null callbackUrl is sent as an empty string, not omitted.
    val bodyBuilder = FormBody.Builder()
        .add("uid", order.uid)
        .add("channel_id", order.channelId)
        .add("checksum", order.checksum)
        .add("mid", order.mid)
        .add("client_type", order.clientType)
        .add("pay_amount", order.payAmount)
        .add("pay_channel", order.payChannel)
        .add("pay_type", order.payType)
        .add("unit", order.unit)
        .add("order_name", order.orderName)
        .add("m_order_id", order.orderId)
        .add("pay_channel_detail", order.payChanelDetail)
        .add("callback_url", order.callbackUrl ?:"")
        .add("phone_number", order.phoneNum)
    val formBody = bodyBuilder.build()

    // The form is built on the caller's dispatcher; only the network call moves to IO.
    return withContext(Dispatchers.IO) {
        try {
            getOrderApi().payOrder(formBody)
        } catch (e: Exception) {
            Logger.e("OrderReq","payOrder", e)
            null
        }
    }
}

/**
 * There is no withContext here, so the call runs in the caller's coroutine context; any exception
 * is logged and yields null.
 */
suspend fun sendPayResult(data: String, orderId: String, mid: String) : BaseResponse<JsonObject>? {
    return try {
        orderApi.sdkCallback(data, orderId, mid)
    } catch (e : Exception) {
        Logger.e("OrderReq","send res",e)
        null
    }
}
