/*
 * The order server decides first: only a verified purchase grants VIP and is then acknowledged, so
 * a rejected one stays unacknowledged with the store. queryPurchases only logs leftovers, and
 * reportPayResult sends a result without waiting.
 */
package app.pay

import app.common.createCoroutineScope
import app.log.Logger
import app.pay.order.sendPayResult
import app.text.translate.core.event.LoginEvent
import app.user.getUserData
import app.user.saveUserData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garvavan.text.translate.bean.order.PayOrder
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Has the order server verify a purchase against its pay order, takes the VIP time it grants into
 * the signed-in user, then acknowledges the purchase with the store.
 */
object PayVerifier {
    private const val TAG = "tPay"

    /** Logs the purchases the store still holds unacknowledged, for which no pay order is known here. */
    fun queryPurchases(billingClient: BillingClient) {
        // Both subscriptions and one-time products are checked.
        for (type in listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)) {
            billingClient.queryPurchasesAsync(type) { result, purchases ->
                purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                    .forEach { Logger.info(TAG, "unacknowledged $type purchase ${it.orderId} (code ${result.responseCode})") }
            }
        }
    }

    suspend fun verifyAndAcknowledge(billingClient: BillingClient, purchase: Purchase, payOrder: PayOrder?): Boolean {
        // Without a pay order, nothing is sent and the result is false.
        val order = payOrder ?: return false
        val res = sendPayResult(purchase.originalJson, order.orderId, order.mid)
        if (res == null || !res.isOk()) return false
        // VIP is granted before acknowledging, so a failed acknowledgement returns false while the
        // grant stays.
        grantVip(res.data)
        // If the purchase is already acknowledged, verification alone counts as success.
        if (purchase.isAcknowledged) return true
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // Suspends until the billing client's callback resumes it with the response code.
        val code = suspendCoroutine<Int> { cont ->
            billingClient.acknowledgePurchase(params) { cont.resume(it.responseCode) }
        }
        Logger.info(TAG, "acknowledge ${purchase.orderId} code $code")
        return code == BillingClient.BillingResponseCode.OK
    }

    /** Tells the order server the store's order id once acknowledging has given up. */
    fun reportPayResult(orderId: String, payOrder: PayOrder) {
        // A new scope is made for each call; nothing cancels or awaits the launch.
        createCoroutineScope().launch {
            // The store order id goes where verifyAndAcknowledge sends the purchase JSON.
            Logger.info(TAG, "report $orderId: ${sendPayResult(orderId, payOrder.orderId, payOrder.mid)}")
        }
    }

    private fun grantVip(data: JsonObject) {
        val user = getUserData() ?: return
        // Only the user whose uid the server returned is updated; a reply with no uid matches only
        // a user without one.
        if (user.userInfo.uid != data.get("uid")?.asString) return
        // A reply without vip_expire throws here.
        user.userInfo.vip_expire = data.get("vip_expire").asLong
        user.userInfo.isVip = true
        saveUserData(user)
        // Posted after saving, so subscribers read the new VIP state.
        EventBus.getDefault().post(LoginEvent())
    }
}
