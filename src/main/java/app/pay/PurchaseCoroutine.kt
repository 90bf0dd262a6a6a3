/*
 * A suspend function object that can be passed as a launch block; it runs PayVerifier with GPay's
 * billing client and current pay order and ignores the result.
 */
package app.pay

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

/**
 * Verifies and acknowledges a purchase of the in-app product with GPay's client and pay order.
 */
class PurchaseCoroutine(private val gPay: GPay, private val purchase: Purchase) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PayVerifier.verifyAndAcknowledge(gPay.mBillingClient, purchase, gPay.payOrder)
    }
}
