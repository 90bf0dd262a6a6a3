/*
 * Walks the user through two permissions, accessibility service first and then overlay drawing, by
 * switching one screen between two UI states and leaving for MainActivity once both are granted.
 * initView records in preferences whether the guide began without permission and whether this is a
 * first or a later visit. initData and onResume choose the UI state from
 * TextRecognizeService.isRunning and OverlayPermission.canDraw. While overlay drawing stays
 * denied, refreshPermissionState can re-post itself through the handler every 50 ms within a retry
 * window that each onResume resets. Clicks open accessibility settings with a tip screen, show the
 * floating ball, or open a setup guide.
 */
package com.garvavan.text.translate.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.translate.common.core.floating.ball.FloatingBallManager
import app.util.OverlayPermission
import app.analytics.AnalyticsEvent
import app.analytics.UserProperties
import app.analytics.Analytics
import ui.dialog.PermissionGuide
import app.support.core.tools.prefs.PreferenceUtil

import com.garvavan.text.translate.R
import com.garvavan.text.translate.access.TextRecognizeService
import com.garvavan.text.translate.base.BaseActivity

class PermissionSetGuideTestActivity : BaseActivity(), View.OnClickListener {
    var permissionMissing = false//引导时权限是否缺失
    var retryCount = 0
    var retryLimit = 0
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so posted
     * rechecks run on that thread.
     */
    val handler = Handler()
    override fun getLayoutId(): Int {
        return R.layout.activity_permission_test
    }

    override fun initView() {
        // The flag is only ever set true by showAccessibilityPermissionUi, so once the
        // accessibility state has been shown, later visits start with permissionMissing false.
        permissionMissing = !PreferenceUtil.getBoolean("have_valid_permission", false)
        // Stores 1 on the first visit and 2 on every later one, so the value never goes above 2.
        if (PreferenceUtil.getInt("is_first_permission_progress", 0) > 0) {
            PreferenceUtil.putInt("is_first_permission_progress", 2)
        } else {
            PreferenceUtil.putInt("is_first_permission_progress", 1)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.clAcc).setOnClickListener(this)
        findViewById<View>(R.id.btnFloat).setOnClickListener(this)
        findViewById<View>(R.id.tvHowSet).setOnClickListener(this)
    }

    override fun initData() {
        setupToolbar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.tvHowSet).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvHowSet).paint.isAntiAlias = true
        //update ui
        if (TextRecognizeService.isRunning()) {
            // With the service running and overlay granted, the default layout stays, and onResume
            // then leaves for MainActivity.
            if (!OverlayPermission.canDraw(this)) {
                showOverlayPermissionUi()
            }
        } else {
            showAccessibilityPermissionUi()
        }
    }

    override fun onResume() {
        Log.d("PerSetGuideTestActivity", "onResume")
        super.onResume()
        // Allows up to 20 more retries after this resume, counted from wherever retryCount already
        // stands.
        retryLimit = retryCount + 20
        refreshPermissionState()
    }

    fun refreshPermissionState() {
        if (TextRecognizeService.isRunning()) {
            if (!OverlayPermission.canDraw(this)) {
                showOverlayPermissionUi()
                //add exp
                AnalyticsEvent("planb_test_acc_finish").send()
                // The first call ever has retryCount 0, so nothing is posted. On a later resume
                // with retryCount 1, retryLimit becomes 21, and each recheck posts the next until
                // retryCount reaches 21, which gives 20 rechecks.
                if (retryCount > 0 && retryCount < retryLimit) {
                    handler.postDelayed(recheckRunnable, 50)
                }
                retryCount++
            } else {
                Analytics.logEvent("planb_ball_show")
                MainActivity.start(this, 3, MainActivity.ACTION_BALL)
                finish()
                // The event is logged only when the guide began with permission missing.
                if (permissionMissing) {
                    Analytics.logEvent("main_show")
                }
            }
        } else {
            showAccessibilityPermissionUi()
        }
    }

    companion object {
        @JvmStatic
        fun runRecheck(activity: PermissionSetGuideTestActivity) {
            activity.refreshPermissionState()
        }
    }

    fun showAccessibilityPermissionUi() {
        // Marks the permission valid whenever this state is shown, and this feeds
        // permissionMissing on the next visit.
        PreferenceUtil.putBoolean("have_valid_permission", true)
        findViewById<ImageView>(R.id.imageView).setImageResource(R.mipmap.ic_accessbility_permission)
        findViewById<TextView>(R.id.tvTips).setText(R.string.accessibility_tips)
        findViewById<ConstraintLayout>(R.id.clAcc).isClickable = true
        findViewById<ImageView>(R.id.ivIsOk).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.clAcc).setBackgroundResource(R.drawable.green_gradient_btn_bg)
        findViewById<TextView>(R.id.btnFloat).isClickable = false
        findViewById<TextView>(R.id.btnFloat).setBackgroundResource(R.drawable.btn_disable_gray_bg)
    }

    fun showOverlayPermissionUi() {
        findViewById<ImageView>(R.id.imageView).setImageResource(R.mipmap.ic_overlay_permission)
        findViewById<TextView>(R.id.tvTips).setText(R.string.over_draw_tips)
        // This is the inverse of showAccessibilityPermissionUi: the accessibility card is disabled
        // and marked done, and the float button becomes active.
        findViewById<ConstraintLayout>(R.id.clAcc).isClickable = false
        findViewById<ImageView>(R.id.ivIsOk).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clAcc).setBackgroundResource(R.drawable.btn_disable_gray_bg)
        findViewById<TextView>(R.id.btnFloat).setBackgroundResource(R.drawable.green_gradient_btn_bg)
        findViewById<TextView>(R.id.btnFloat).isClickable = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clAcc -> {
                AnalyticsEvent("planb_test_acc_click").send()
                // Settings opens first and the tip screen goes on top of it.
                // FLAG_ACTIVITY_NO_HISTORY drops the tip screen from the back stack once the user
                // leaves it, and a failure to start it is only printed.
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                val intentGuide = Intent(this, AccTipsActivity::class.java)
                intentGuide.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                try {
                    startActivity(intentGuide)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            R.id.btnFloat -> {
                Analytics.logEvent("planb_test_float_click")
                // Hiding first restarts the ball instead of stacking a second one.
                FloatingBallManager.hide()
                FloatingBallManager.show()
                UserProperties.put("permission_state", 1)
            }
            R.id.tvHowSet -> {
                AnalyticsEvent("planb_click_how_to_set").send()
                PermissionGuide.open(this)
            }
            else -> {
            }
        }
    }

    /**
     * Goes through the companion's runRecheck so that each posted recheck calls
     * refreshPermissionState on this instance.
     */
    val recheckRunnable = Runnable { runRecheck(this@PermissionSetGuideTestActivity) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs here, because permission changes are picked up in onResume.
        Log.d("PerSetGuideTestActivity", "onActivityResult reqCode: $requestCode resultCode: $resultCode")
    }

    override fun onDestroy() {
        Log.d("PGuiActivity", "onDestroy")
        super.onDestroy()
    }
}
