package app.pay

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.analytics.Analytics
import app.common.createCoroutineScope
import app.config.ConfigManager as AnalyticsTracker
import app.pay.PayListener.PayEvents
import app.pay.order.createUserOrder
import app.pay.order.payOrder
import app.user.getUserData
import app.log.Logger
import com.android.billingclient.api.ProxyBillingActivity
import com.facebook.appevents.l
import com.google.firebase.analytics.FirebaseAnalytics
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.bean.BaseResponse
import com.garvavan.text.translate.bean.order.PayOrder
import com.garvavan.text.translate.bean.order.UserOrder
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n.c.a.a.a0_2
import n.c.a.a.c
import n.c.a.a.d
import n.c.a.a.f0
import n.c.a.a.i
import n.c.a.a.j
import n.c.a.a.n_2
import n.c.a.a.o
import n.c.a.a.p
import n.c.a.a.q
import n.c.a.a.x_2
import n.c.a.a.y_2
import t.v.a

/**
 * Google Play 支付渠道管理
 */
class GPay : PayListener, o {

    private var payOrder: PayOrder? = null
    private lateinit var mBillingClient: c

    private var lastSku: String? = null
    private var listener: PayEvents? = null
    private var skuDetails: p? = null

    private var reconnectCount = 1

    companion object {
        private const val TAG = "tPay"
    }

    /**
     * Each call builds a new billing client and replaces mBillingClient, so reconnecting drops the
     * old instance and passes this object as its purchase listener again.
     */
    override fun connect(listener: SkuListener) {
        // Throws if the application context is not yet set, so this must run after MyApp has a
        // context.
        val context = MyApp.context
            ?: throw IllegalArgumentException("Please provide a valid Context.")
        this.mBillingClient = d(null, true, 0, context, this, 0)
        mBillingClient.a(object : n.c.a.a.h {
            override fun a() {
                Logger.info(TAG, "gpay billingDisconnected count $reconnectCount")
                // reconnectCount starts at 1 and goes up after each disconnect. Disconnects at
                // counts 1 to 4 reconnect, and the fifth reports setup failure. acknowledge() uses
                // the same counter.
                when {
                    reconnectCount < 5 -> connect(listener)
                    else -> listener.onSetupFailed()
                }
                reconnectCount++
            }

            override fun a(result: j) {
                Logger.info(TAG, "gpay billingSetupFinish code ${result.a}")
                // A finished setup resets the shared counter, whatever the result code, so later
                // disconnects get a fresh five tries.
                reconnectCount = 1
                when {
                    result.a == 0 -> {
                        // Existing purchases are queried before listeners learn setup is done.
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
        // This is kept for acknowledge(), which needs it to report a result after its retries run
        // out. A null result clears it.
        this.payOrder = result?.data
        return result
    }

    /**
     * 创建订单
     */
    override suspend fun createUserOrder(orderId: String): BaseResponse<UserOrder>? {
        // Throws NullPointerException when no user data is stored, so callers must be logged in.
        val user = getUserData()!!
        return createUserOrder(
            userId = user.userInfo.uid,
            token = user.userInfo.token,
            orderNo = orderId,
            payMint = "google_play"
        ).apply {
            Logger.info(TAG, "create user order  $this")
        }
    }

    /**
     * 查询sku详情
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> fetchSku(skus: List<String>): List<T> {
        // The same ids are queried once as "subs" and once as "inapp", so an id may appear in
        // either group. Subs results come first in the returned list.
        val skuLists = ArrayList(skus)
        val skuParams = q()
        skuParams.a = "subs"
        skuParams.c = skuLists
        skuParams.b = null

        val skuListsInApp = ArrayList(skus)
        val skuParamsInApp = q()
        skuParamsInApp.a = "inapp"
        skuParamsInApp.c = skuListsInApp
        skuParamsInApp.b = null

        val result = arrayListOf<p?>()
        // Both queries block, so they run on Dispatchers.Default and one after the other.
        withContext(Dispatchers.Default) {
            val skuResult = mBillingClient.a(skuParams)
            val inAppResult = mBillingClient.a(skuParamsInApp)
            skuResult.b?.let { result.addAll(it) }
            inAppResult.b?.let {
                result.addAll(it)
                if (it.isNotEmpty()) {
                    // Only the first in-app result is remembered. Purchase updates compare against
                    // this id to choose their handling path.
                    lastSku = it[0].c()
                }
            }
            Logger.info(
                TAG,
                "gpay query sdk code ${skuResult.a.a} msg ${skuResult.a.b} sku ${result}"
            )
        }
        // The cast is unchecked. Callers must ask for the element type the billing client returns,
        // or reading the list fails later.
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
        // The listener and sku details are kept so the purchase callback in a() can report the
        // outcome and log analytics for this sku.
        this.listener = listener
        // Throws ClassCastException unless sku is an element returned by fetchSku.
        val skuDetails = sku as p
        this.skuDetails = skuDetails
        if (skuDetails.c() != this.lastSku && !info.lastProductId.isNullOrEmpty()) {
            Logger.debug(TAG, "do replay old sku")
            val oldSku = info.lastProductId
            val oldToken = info.lastToken
        }
        val billingFlowParams = i()
        billingFlowParams.a = null
        billingFlowParams.b = null
        billingFlowParams.e = null
        billingFlowParams.c = null
        billingFlowParams.d = null
        billingFlowParams.f = 0
        billingFlowParams.g = skuDetails
        billingFlowParams.h = false

        // 发起购买流程，失败结果交给购买回调
        val client = mBillingClient as d
        if (!client.a()) {
            client.a(f0.n_3)
            return
        }
        // Each check below stops at the first failure and hands its code to the client's purchase
        // callback rather than throwing.
        val details: p? = billingFlowParams.g
        val skuType: String? = details?.b?.optString("type")
        val skuId: String? = details?.c()
        val hasRewardToken = details != null && details.b.has("rewardToken")
        if (details == null || skuId == null) {
            n.c.a.c.a.b("BillingClient", "Please fix the input params. SKU can't be null.")
            client.a(f0.k)
            return
        }
        if (skuType == null) {
            n.c.a.c.a.b("BillingClient", "Please fix the input params. SkuType can't be null.")
            client.a(f0.l)
            return
        }
        if (skuType == "subs" && !client.j_2) {
            n.c.a.c.a.b("BillingClient", "Current client doesn't support subscriptions.")
            client.a(f0.p)
            return
        }
        val replaceSku = billingFlowParams.c != null
        if (replaceSku && !client.k) {
            n.c.a.c.a.b("BillingClient", "Current client doesn't support subscriptions update.")
            client.a(f0.q)
            return
        }
        // A sku package name from the details alone needs extra-params support.
        val hasExtraParams = billingFlowParams.h || billingFlowParams.b != null ||
            billingFlowParams.a != null || billingFlowParams.e != null ||
            billingFlowParams.f != 0 || details.d() != null
        if (hasExtraParams && !client.l) {
            n.c.a.c.a.b("BillingClient", "Current client doesn't support extra params for buy intent.")
            client.a(f0.h)
            return
        }
        if (hasRewardToken && !client.l) {
            n.c.a.c.a.b("BillingClient", "Current client doesn't support extra params for buy intent.")
            client.a(f0.h)
            return
        }
        n.c.a.c.a.a("BillingClient", "Constructing buy intent for $skuId, item type: $skuType")
        // With extra-params support everything goes into one bundle. Otherwise a simpler request
        // is built that carries only the sku id, plus the replace parameters when replacing.
        val future: Future<*> = if (client.l) {
            val pendingPurchasesSupported = client.n_3
            val pendingPurchasesEnabled = client.r
            val bundle = Bundle()
            bundle.putString("playBillingLibraryVersion", client.b)
            val prorationMode = billingFlowParams.f
            if (prorationMode != 0) {
                bundle.putInt("prorationMode", prorationMode)
            }
            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                bundle.putString("accountId", billingFlowParams.b)
            }
            if (!TextUtils.isEmpty(billingFlowParams.e)) {
                bundle.putString("obfuscatedProfileId", billingFlowParams.e)
            }
            if (billingFlowParams.h) {
                bundle.putBoolean("vr", true)
            }
            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                bundle.putStringArrayList("skusToReplace", arrayListOf(billingFlowParams.c))
            }
            if (!TextUtils.isEmpty(billingFlowParams.d)) {
                bundle.putString("oldSkuPurchaseToken", billingFlowParams.d)
            }
            if (!TextUtils.isEmpty(billingFlowParams.a)) {
                bundle.putString("developerId", billingFlowParams.a)
            }
            if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                bundle.putBoolean("enablePendingPurchases", true)
            }
            if (details.b.optString("skuDetailsToken").isNotEmpty()) {
                bundle.putString("skuDetailsToken", details.b.optString("skuDetailsToken"))
            }
            if (!TextUtils.isEmpty(details.d())) {
                bundle.putString("skuPackageName", details.d())
            }
            if (hasRewardToken) {
                bundle.putString("rewardToken", details.b.optString("rewardToken"))
                val childDirected = client.f_3
                if (childDirected != 0) {
                    bundle.putInt("childDirected", childDirected)
                }
                val underAgeOfConsent = client.g
                if (underAgeOfConsent != 0) {
                    bundle.putInt("underAgeOfConsent", underAgeOfConsent)
                }
            }
            if (!TextUtils.isEmpty(client.t)) {
                bundle.putString("accountName", client.t)
            }
            // The API version is 9 when pending purchases are supported, 7 when the "vr" flag is
            // set, and otherwise 6.
            val apiVersion = if (client.n_3) 9 else if (billingFlowParams.h) 7 else 6
            client.a(y_2(client, apiVersion, skuId, skuType, bundle), 5000L, null)
        } else if (replaceSku) {
            client.a(x_2(client, billingFlowParams, skuId), 5000L, null)
        } else {
            client.a(a0_2(client, skuId, skuType), 5000L, null)
        }
        try {
            // Waits at most 5000 ms, which matches the timeout given when the request was
            // scheduled.
            val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
            val responseCode = n.c.a.c.a.b(bundle, "BillingClient")
            val debugMessage = n.c.a.c.a.a(bundle, "BillingClient")
            if (responseCode != 0) {
                n.c.a.c.a.b("BillingClient", "Unable to buy item, Error response code: $responseCode")
                val builder = j.a()
                builder.a = responseCode
                builder.b = debugMessage
                client.d.b.a_4.a(builder.a(), null)
                return
            }
            // The pending intent starts through ProxyBillingActivity, and the result comes back
            // through the client's result receiver.
            val intent = Intent(activity, ProxyBillingActivity::class.java)
            intent.putExtra("result_receiver", client.u)
            intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
            activity.startActivity(intent)
        } catch (e: TimeoutException) {
            n.c.a.c.a.b("BillingClient", "Time out while launching billing flow: ; for sku: $skuId; try to reconnect")
            client.a(f0.o)
        } catch (e: CancellationException) {
            n.c.a.c.a.b("BillingClient", "Time out while launching billing flow: ; for sku: $skuId; try to reconnect")
            client.a(f0.o)
        } catch (e: Exception) {
            n.c.a.c.a.b("BillingClient", "Exception while launching billing flow: ; for sku: $skuId; try to reconnect")
            client.a(f0.n_3)
        }
    }

    /**
     * This is the billing client's purchase listener. Both real purchases and launch failures from
     * launchBillingFlow arrive here.
     */
    override fun a(billingResult: j, purchases: List<n_2>?) {
        Logger.info(TAG, "gp purchase update ${billingResult.a}")
        if (billingResult.a == 0 && purchases != null && purchases.isNotEmpty()) {
            for (purchase in purchases) {
                Logger.info(TAG, "gpay handle purchase res $purchase state ${purchase.b()}")
                // Only purchases whose b() is 1 and whose e() is false are handled. Any other
                // purchase in the list is only logged.
                if (purchase.b() == 1 && !purchase.e()) {
                    // A purchase of the remembered in-app id goes to PurchaseCoroutine. All other
                    // purchases are verified and acknowledged here.
                    if (purchase.d() == lastSku) {
                        createCoroutineScope().launch(
                            context = EmptyCoroutineContext,
                            start = CoroutineStart.DEFAULT,
                            PurchaseCoroutine(this@GPay, purchase)
                        )
                    } else {
                        acknowledge(purchase)
                    }
                    // Purchase events are logged only for the sku from the latest
                    // launchBillingFlow call.
                    if (purchase.d() == skuDetails?.c()) {
                        FirebaseAnalytics.getInstance(MyApp.context).logEvent(
                            FirebaseAnalytics.Event.PURCHASE,
                            Bundle().apply {
                                putString(FirebaseAnalytics.Param.ITEM_ID, purchase.d())
                                putString(FirebaseAnalytics.Param.CURRENCY, skuDetails?.b())
                                putString(FirebaseAnalytics.Param.PRICE, skuDetails?.a())
                            }
                        )
                        val fbParams = Bundle().apply {
                            putString("fb_content_id", purchase.d())
                            putString("fb_currency", skuDetails?.b())
                            putString("fb_content", skuDetails?.a)
                            putString("fb_order_id", purchase.a())
                            putString("fb_content_type", "product")
                        }
                        l.b(MyApp.context).a.a("fb_mobile_purchase", fbParams)
                        l.b(MyApp.context).a.a("Subscribe", fbParams)
                    }
                }
            }
            // This runs once per successful update, even if no purchase in the list met the checks
            // above.
            listener?.onPaySuccess()
            // The event name comes from remote config. Nothing is tracked when it is absent.
            AnalyticsTracker.getRemoteString("vip_pay_way")?.apply {
                Analytics.trackEvent(this)
            }
        } else if (billingResult.a != 1) {
            when (billingResult.a) {
                6, -3, 5 -> {
                    listener?.onPayFailed()
                }
            }
        }
    }

    /**
     * Retries until the shared counter reaches 5. Starting from 1, that allows up to five attempts
     * before the result is reported with the stored payOrder. Nothing is reported when payOrder is
     * null.
     */
    private fun acknowledge(purchase: n_2) {
        createCoroutineScope().launch {
            val res = PayVerifier.verifyAndAcknowledge(mBillingClient, purchase, payOrder)
            if (!res) {
                if (reconnectCount < 5) {
                    reconnectCount++
                    acknowledge(purchase)
                } else {
                    reconnectCount = 1
                    payOrder?.apply {
                        PayVerifier.reportPayResult(purchase.a(), this)
                    }
                }
            } else {
                reconnectCount = 1
            }
        }
    }
}
