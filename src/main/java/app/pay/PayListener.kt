/*
 * connect reports its setup through SkuListener. The other calls suspend, so order creation,
 * product lookup and the purchase run in a coroutine, and launchBillingFlow reports the outcome
 * through PayEvents. Each call chooses the product type T.
 */
package app.pay

import android.app.Activity
import com.garvavan.text.translate.bean.BaseResponse
import com.garvavan.text.translate.bean.order.PayOrder
import com.garvavan.text.translate.bean.order.UserOrder

/**
 * A pay channel: connect, create the orders, look up the products and start a purchase.
 */
interface PayListener {

    interface PayEvents {
        fun onPaySuccess()
        fun onPayFailed()
    }

    fun connect(listener: SkuListener)

    suspend fun createPayOrder(order: UserOrder): BaseResponse<PayOrder>?

    suspend fun createUserOrder(orderId: String): BaseResponse<UserOrder>?

    suspend fun <T> fetchSku(skus: List<String>): List<T>

    suspend fun <T> launchBillingFlow(activity: Activity, sku: T, info: UserOrder, listener: PayEvents)
}
