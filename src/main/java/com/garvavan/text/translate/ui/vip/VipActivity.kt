/*
 * Lists the VIP plans fetched from the order server as buttons and sells them through Google Play.
 * initData draws the user's VIP state, connects GPay to billing and, in a lifecycle-bound
 * coroutine, adds one button per product in rank order. A tap runs buy, which needs a logged-in
 * user. It then goes user order, pay order, SKU lookup and billing flow, and stops with a message
 * in tvTips at the first step that fails. showUser redraws the state label at start and on each
 * LoginEvent delivered on the main thread.
 */
package com.garvavan.text.translate.ui.vip

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.pay.GPay
import app.pay.PayListener
import app.pay.SkuListener
import app.pay.order.fetchProductList
import app.text.translate.core.event.LoginEvent
import app.user.getUserData
import com.android.billingclient.api.SkuDetails
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.bean.order.Product
import com.garvavan.text.translate.login.LoginActivity
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The VIP plans from the order server; buying one creates the user and pay orders, then hands the
 * product to Google Play through GPay.
 */
class VipActivity : BaseActivity() {

    /**
     * One GPay serves the whole screen: initData connects it, and buy uses the same instance for
     * orders, SKUs and the billing flow.
     */
    val gPay = GPay()

    private val tvTips by lazy { findViewById<TextView>(R.id.tvTips) }

    override fun getLayoutId() = R.layout.activity_vip

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {}

    override fun initData() {
        // Draws the state once at start, because a LoginEvent only arrives after a login.
        showUser(null)
        gPay.connect(object : SkuListener {
            override fun onSetupFinished() {}
            // A failed billing setup only changes the tips text; the product buttons are still
            // added.
            override fun onSetupFailed() = tvTips.setText(R.string.pay_unavailable)
        })
        lifecycleScope.launch {
            val products = fetchProductList()
            // A null result and a non-ok answer are handled alike, and no buttons are added.
            if (products == null || !products.isOk()) {
                tvTips.setText(R.string.vip_products_failed)
                return@launch
            }
            val list = findViewById<LinearLayout>(R.id.products)
            // Lower rank comes first, e.g. ranks 3, 1, 2 give buttons in the order 1, 2, 3.
            products.data.sortedBy { it.rank }.forEach { product ->
                list.addView(Button(this@VipActivity).apply {
                    text = product.productName
                    setOnClickListener { buy(product) }
                })
            }
        }
    }

    private fun buy(product: Product) {
        // Without a user, the login screen opens instead, and the purchase does not continue after
        // login; the user must tap again.
        if (getUserData() == null) {
            LoginActivity.start(this, 0)
            return
        }
        lifecycleScope.launch {
            val order = gPay.createUserOrder(product.productId)
            if (order == null || !order.isOk()) {
                tvTips.setText(R.string.pls_retry)
                return@launch
            }
            // The pay order is built from the user order's data, so these two calls must stay in
            // this order.
            val payOrder = gPay.createPayOrder(order.data)
            if (payOrder == null || !payOrder.isOk()) {
                tvTips.setText(R.string.pls_retry)
                return@launch
            }
            val sku = gPay.fetchSku<SkuDetails>(listOf(product.productId)).firstOrNull()
            if (sku == null) {
                tvTips.setText(R.string.pay_unavailable)
                return@launch
            }
            // The user order's data goes with the SKU into the billing flow, and the outcome only
            // changes the tips text.
            gPay.launchBillingFlow(this@VipActivity, sku, order.data, object : PayListener.PayEvents {
                override fun onPaySuccess() = tvTips.setText(R.string.pay_success)
                override fun onPayFailed() = tvTips.setText(R.string.pay_failed)
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showUser(event: LoginEvent?) {
        val info = getUserData()?.userInfo
        findViewById<TextView>(R.id.tvVipState).text = when {
            info == null || !info.isVip -> getString(R.string.become_vip)
            // A vip_expire of -1 marks a lifetime VIP; any other expiry on a VIP user shows the
            // plain VIP label.
            info.vip_expire == -1L -> getString(R.string.lifet_time_vip)
            else -> getString(R.string.garvavan_vip)
        }
    }
}
