/*
 * Runs Google Play Billing as a payment channel: it connects a billing client, asks the server for
 * user and pay orders, looks up product details, opens the purchase screen and handles the
 * purchase callback. connect() must run first, because it builds the client that every later
 * query, purchase launch and acknowledgement uses. fetchSku() records lastSku, launchBillingFlow()
 * records the listener and sku details, and onPurchasesUpdated() reads all three to pick how each
 * purchase is finished and which events to log. One counter, reconnectCount, limits both
 * connection retries and acknowledgement retries.
 */
package app.pay

import android.app.Activity
import android.os.Bundle
import app.analytics.Analytics
import app.common.createCoroutineScope
import app.config.ConfigManager as AnalyticsTracker
import app.pay.PayListener.PayEvents
import app.pay.order.createUserOrder
import app.pay.order.payOrder
import app.user.getUserData
import app.log.Logger
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.bean.BaseResponse
import com.garvavan.text.translate.bean.order.PayOrder
import com.garvavan.text.translate.bean.order.UserOrder
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Google Play 支付渠道管理
 */
class GPay : PayListener, PurchasesUpdatedListener {

    /**
     * Set by createPayOrder(). acknowledge() passes it to verification and reports against it once
     * retries run out; it stays null until a pay order has been created.
     */
    internal var payOrder: PayOrder? = null
    /**
     * Accessing this before connect() throws, and each reconnect replaces it with a new client.
     */
    internal lateinit var mBillingClient: BillingClient

    /**
     * Sku of the first in-app detail from the last fetchSku() call. It decides whether a purchase
     * goes to PurchaseCoroutine and whether a launch is treated as a subscription replacement.
     */
    private var lastSku: String? = null
    private var listener: PayEvents? = null
    private var skuDetails: SkuDetails? = null

    /**
     * Connection retries and acknowledgement retries share this counter, so a run of one can
     * shorten the budget left for the other.
     */
    private var reconnectCount = 1

    companion object {
        private const val TAG = "tPay"
    }

    /**
     * Builds a fresh client on each call, and the disconnect handler calls this method again to
     * retry. Starting from 1, disconnects at counts 1 to 4 each reconnect, and the fifth
     * disconnect in a row reports setup failure.
     */
    override fun connect(listener: SkuListener) {
        val context = MyApp.context
            ?: throw IllegalArgumentException("Please provide a valid Context.")
        this.mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Logger.info(TAG, "gpay billingDisconnected count $reconnectCount")
                when {
                    reconnectCount < 5 -> connect(listener)
                    else -> listener.onSetupFailed()
                }
                reconnectCount++
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                Logger.info(TAG, "gpay billingSetupFinish code ${result.responseCode}")
                // A finished setup resets the retry budget, whether it succeeded or not.
                reconnectCount = 1
                when {
                    // Code 0 is the billing library's OK. Existing purchases are queried before
                    // the listener hears that setup finished.
                    result.responseCode == 0 -> {
                        PayVerifier.queryPurchases(mBillingClient)
                        listener.onSetupFinished()
                    }
                    else -> listener.onSetupFailed()
                }
            }

        })
    }

    override suspend fun createPayOrder(order: UserOrder): BaseResponse<PayOrder>? {
        val result = payOrder(order)
        Logger.info(TAG, "create payOrder $result")
        // Kept for acknowledge(). A null response or missing data clears any earlier pay order.
        this.payOrder = result?.data
        return result
    }

    /**
     * 创建订单
     */
    override suspend fun createUserOrder(orderId: String): BaseResponse<UserOrder>? {
        // Throws when no user data is stored, so callers need a logged-in user.
        val user = getUserData()!!
        return createUserOrder(
            uid = user.userInfo.uid,
            token = user.userInfo.token,
            productId = orderId,
            payType = "google_play"
        ).apply {
            Logger.info(TAG, "create user order  $this")
        }
    }

    /**
     * 查询sku详情
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> fetchSku(skus: List<String>): List<T> {
        val skuLists = ArrayList(skus)
        val skuParams = SkuDetailsParams.newBuilder().setType("subs").setSkusList(skuLists).build()

        val skuListsInApp = ArrayList(skus)
        val skuParamsInApp = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(skuListsInApp).build()

        val result = arrayListOf<SkuDetails?>()
        withContext(Dispatchers.Default) {
            // The two queries run one after the other, and each suspends until its callback
            // returns.
            val skuResult = querySkuDetails(skuParams)
            val inAppResult = querySkuDetails(skuParamsInApp)
            skuResult.second?.let { result.addAll(it) }
            inAppResult.second?.let {
                result.addAll(it)
                if (it.isNotEmpty()) {
                    // Only the in-app result updates lastSku, and only when it is not empty. An
                    // empty result keeps the previous value.
                    lastSku = it[0].sku
                }
            }
            // Only the subscription query's response code and message are logged.
            Logger.info(
                TAG,
                "gpay query sdk code ${skuResult.first.responseCode} msg ${skuResult.first.debugMessage} sku ${result}"
            )
        }
        return result as List<T>
    }

    /**
     * 主动打开google支付界面
     */
    override suspend fun <T> launchBillingFlow(
        activity: Activity,
        sku: T,
        info: UserOrder,
        listener: PayEvents
    ) {
        Logger.debug(
            TAG,
            "lastId " + info.lastProductId + " lastToken " + info.lastToken
        )
        // The listener and sku details are kept so the purchase callback in onPurchasesUpdated() can report the
        // outcome and log analytics for this sku.
        this.listener = listener
        val skuDetails = sku as SkuDetails
        this.skuDetails = skuDetails
        val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
        // The flow becomes a subscription replacement only when the chosen sku is not lastSku and
        // the order names an earlier product.
        if (skuDetails.sku != this.lastSku && !info.lastProductId.isNullOrEmpty()) {
            Logger.debug(TAG, "do replay old sku")
            val oldSku = info.lastProductId
            val oldToken = info.lastToken
            // The old purchase's token names the subscription that the new one replaces; the
            // update params cannot be built without one.
            if (!oldToken.isNullOrEmpty()) {
                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldToken).build())
            }
        }
        val billingFlowParams = builder.build()

        // 发起购买流程，失败结果交给购买回调
        val result = mBillingClient.launchBillingFlow(activity, billingFlowParams)
        // The launch result is only logged here; the outcome of the purchase reaches the listener
        // through onPurchasesUpdated().
        Logger.info(TAG, "gpay launch billing flow code ${result.responseCode} msg ${result.debugMessage}")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Logger.info(TAG, "gp purchase update ${billingResult.responseCode}")
        if (billingResult.responseCode == 0 && purchases != null && purchases.isNotEmpty()) {
            for (purchase in purchases) {
                Logger.info(TAG, "gpay handle purchase res $purchase state ${purchase.purchaseState}")
                // Only purchased (state 1) purchases that are not yet acknowledged are handled. Any
                // other purchase in the list is only logged.
                if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                    // A purchase of lastSku is finished by PurchaseCoroutine; every other sku is
                    // verified and acknowledged through acknowledge().
                    if (purchase.skus.firstOrNull() == lastSku) {
                        createCoroutineScope().launch(
                            context = EmptyCoroutineContext,
                            start = CoroutineStart.DEFAULT,
                            PurchaseCoroutine(this@GPay, purchase)
                        )
                    } else {
                        acknowledge(purchase)
                    }
                    // Purchase events go to Firebase and Facebook only when the purchase matches
                    // the sku most recently passed to launchBillingFlow(), and the price data
                    // comes from that sku's details.
                    if (purchase.skus.firstOrNull() == skuDetails?.sku) {
                        FirebaseAnalytics.getInstance(MyApp.context).logEvent(
                            FirebaseAnalytics.Event.PURCHASE,
                            Bundle().apply {
                                putString(FirebaseAnalytics.Param.ITEM_ID, purchase.skus.firstOrNull())
                                putString(FirebaseAnalytics.Param.CURRENCY, skuDetails?.priceCurrencyCode)
                                putString(FirebaseAnalytics.Param.PRICE, skuDetails?.price)
                            }
                        )
                        val fbParams = Bundle().apply {
                            putString("fb_content_id", purchase.skus.firstOrNull())
                            putString("fb_currency", skuDetails?.priceCurrencyCode)
                            putString("fb_content", skuDetails?.originalJson)
                            putString("fb_order_id", purchase.orderId)
                            putString("fb_content_type", "product")
                        }
                        AppEventsLogger.newLogger(MyApp.context).logEvent("fb_mobile_purchase", fbParams)
                        AppEventsLogger.newLogger(MyApp.context).logEvent("Subscribe", fbParams)
                    }
                }
            }
            // Reached whenever the code is OK and the list is non-empty, even if no purchase in it
            // was handled.
            listener?.onPaySuccess()
            // When the remote config holds a value, it is tracked as the event name.
            AnalyticsTracker.getRemoteString("vip_pay_way")?.apply {
                Analytics.trackEvent(this)
            }
        } else if (billingResult.responseCode != 1) {
            when (billingResult.responseCode) {
                else -> {
                    listener?.onPayFailed()
                }
            }
        }
    }

    /**
     * Each failed verification starts a new coroutine and tries again while the shared counter is
     * below 5. When the retries run out, the counter is reset and the result is reported against
     * the stored pay order, but only if one exists.
     */
    private fun acknowledge(purchase: Purchase) {
        createCoroutineScope().launch {
            val res = PayVerifier.verifyAndAcknowledge(mBillingClient, purchase, payOrder)
            if (!res) {
                if (reconnectCount < 5) {
                    reconnectCount++
                    acknowledge(purchase)
                } else {
                    reconnectCount = 1
                    payOrder?.apply {
                        PayVerifier.reportPayResult(purchase.orderId, this)
                    }
                }
            } else {
                reconnectCount = 1
            }
        }
    }

    /**
     * Turns the callback query into a suspend call. The continuation is resumed once, with the
     * response and a possibly null detail list.
     */
    private suspend fun querySkuDetails(params: SkuDetailsParams) = suspendCoroutine<Pair<BillingResult, List<SkuDetails>?>> {
        mBillingClient.querySkuDetailsAsync(params) { result, list -> it.resume(result to list) }
    }
}
