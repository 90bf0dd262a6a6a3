/*
 * Drives MainActivity's settings tab, and the VipActivity it opens, under Robolectric against
 * OrderServer and SignInService. It covers the signed-out header and trial count, sign-in and
 * sign-out, the VIP expiry text, a purchase that goes from an unpaid order to a verified VIP, and
 * an expired token signing the user out. State goes in and out through PreferenceUtil,
 * saveUserData and getUserData, and posting LoginEvent or TrailCountEvent makes the open tab show
 * a change. waitFor covers work that finishes off the main thread.
 */
package n.setting

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.pay.PayListener
import app.pay.order.ServiceFactory
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translate.core.event.LoginEvent
import app.text.translate.core.event.TrailCountEvent
import app.user.getUserData
import app.user.saveUserData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.garvavan.text.translate.R
import com.garvavan.text.translate.login.LoginActivity
import com.garvavan.text.translate.ui.activity.MainActivity
import com.garvavan.text.translate.ui.vip.VipActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.order.OrderServer
import stubs.signin.SignInService
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class SettingTabTest {

    /**
     * Runs before each test and so before any activity is built, so requests the screens make go
     * to OrderServer's address.
     */
    @Before
    fun pointAtOrderServer() {
        PreferenceUtil.putBoolean("debug_net_choose", true)
        PreferenceUtil.putString(ServiceFactory.KEY_HOST, OrderServer.url)
    }

    private fun settingsTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabSetting).performClick()
        return main
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Makes up to 100 rounds: run the tasks queued on the main looper, test the condition, then
     * sleep 50 ms so other threads can progress. If the condition is still false after about 100 ×
     * 50 ms = 5 s, the test fails.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun settingsTabShowsSignedOutHeaderVipCardAndTrials() {
        PreferenceUtil.putInt("translate_use_count", 12)
        val main = settingsTab()
        assertEquals("Sign in", text(main, R.id.tvName))
        assertEquals("3-day free trial", text(main, R.id.tv_vip_expire))
        assertEquals("Become VIP", text(main, R.id.vip))
        // With 12 of 50 translations used, 50 − 12 = 38 are left.
        assertEquals("38", text(main, R.id.tvRemaining))
        assertEquals("/50", text(main, R.id.tvAll))
    }

    @Test
    fun signInThenSignOutChangeTheHeader() {
        val main = settingsTab()
        main.findViewById<View>(R.id.tvName).performClick()
        // Robolectric only records the intent the click starts, so LoginActivity is built from
        // nextStartedActivity by hand.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.findViewById<View>(R.id.btnGoogle).performClick()
        val name = getUserData()!!.userInfo.nickname
        assertEquals(name, text(main, R.id.tvName))

        main.findViewById<View>(R.id.ivLogout).performClick()
        // The logout icon only opens a dialog; clicking its tvSure clears the saved user and
        // resets the header.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
        assertNull(getUserData())
        assertEquals("Sign in", text(main, R.id.tvName))
    }

    @Test
    fun vipExpiryTextAndTrialCountRules() {
        val main = settingsTab()
        val user = SignInService.login(SignInService.signIn())
        user.userInfo.isVip = true
        val expire = 1_700_000_000L
        // vip_expire is in seconds: 0 gives the trial text, -1 gives lifetime, and anything else
        // gives the date of expire × 1000 ms in yyyy-MM-dd.
        for ((vipExpire, shown) in listOf(0L to "3-day free trial", -1L to "Lifetime VIP",
            expire to "VIP until " + SimpleDateFormat("yyyy-MM-dd").format(Date(expire * 1000)))) {
            user.userInfo.vip_expire = vipExpire
            saveUserData(user)
            // Each save is followed by LoginEvent, so the open tab rereads the user before the
            // text is checked.
            EventBus.getDefault().post(LoginEvent())
            assertEquals(shown, text(main, R.id.tv_vip_expire))
        }
        assertEquals(View.GONE, main.findViewById<View>(R.id.clFreeTrail).visibility)
        PreferenceUtil.putInt("translate_use_count", 60)
        EventBus.getDefault().post(TrailCountEvent())
        // Use above the limit shows 0, not 50 − 60 = −10; TrailCountEvent makes the tab recount.
        assertEquals("0", text(main, R.id.tvRemaining))
    }

    /**
     * Opens VipActivity from the tab's vip_bg and waits until its product list has at least one
     * button, since the list fills off the main thread.
     */
    private fun openVip(): VipActivity {
        val main = settingsTab()
        main.findViewById<View>(R.id.vip_bg).performClick()
        val vip = Robolectric.buildActivity(VipActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { vip.findViewById<LinearLayout>(R.id.products).childCount > 0 }
        return vip
    }

    @Test
    fun purchaseEndsUnpaidUntilAVerifiedPurchaseMakesTheUserVip() {
        saveUserData(SignInService.login(SignInService.signIn()))
        val vip = openVip()
        (vip.findViewById<LinearLayout>(R.id.products).getChildAt(0) as Button).performClick()
        // Once an order is created, buying cannot start under test, so the tips line shows
        // pay_unavailable and the user stays non-VIP.
        waitFor { vip.gPay.payOrder != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(vip.getString(R.string.pay_unavailable), text(vip, R.id.tvTips))
        assertFalse(getUserData()!!.userInfo.isVip)
        // a purchase the store cannot start (here it is not even bound) ends as a failure, not in silence
        var outcome = ""
        runBlocking {
            vip.gPay.launchBillingFlow(vip, SkuDetails("""{"productId":"vip_month","type":"subs"}"""), vip.gPay.createUserOrder("vip_month")!!.data,
                object : PayListener.PayEvents {
                    override fun onPaySuccess() { outcome = "paid" }
                    override fun onPayFailed() { outcome = "failed" }
                })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("failed", outcome)

        val purchase = Purchase("""{"orderId":"GPA.1","productId":"vip_month","purchaseState":0,"purchaseToken":"t1","acknowledged":false}""", "")
        // Response code 0 is the Billing library's OK; an unacknowledged vip_month purchase
        // arriving with it must end with the user made VIP.
        vip.gPay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(purchase))
        waitFor { getUserData()!!.userInfo.isVip }
        // vip_expire is in seconds, hence the millisecond clock divided by 1000; the expiry must
        // lie in the future.
        assertTrue(getUserData()!!.userInfo.vip_expire > System.currentTimeMillis() / 1000)
        assertEquals("VIP member", text(vip, R.id.tvVipState))
    }

    @Test
    fun tokenErrorShowsTheSignedOutDialog() {
        val user = SignInService.login(SignInService.signIn())
        user.userInfo.token = "expired"
        saveUserData(user)
        val vip = openVip()
        (vip.findViewById<LinearLayout>(R.id.products).getChildAt(0) as Button).performClick()
        // A token the server rejects makes the product click sign the user out and show
        // logged_out_noti in a dialog.
        waitFor { getUserData() == null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(vip.getString(R.string.logged_out_noti), dialog.findViewById<TextView>(R.id.tvDesc).text.toString())
    }
}
