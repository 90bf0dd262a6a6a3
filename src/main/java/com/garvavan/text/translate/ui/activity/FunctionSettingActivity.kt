package com.garvavan.text.translate.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.facebook.internal.n_2
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import kotlinx.android.synthetic.main.activity_function_setting.*
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEvent
import app.util.RomUtil as RomUtils
import app.util.isFloatWindowSupported

/**
 * Settings screen. clipboardEnabled must always match the switch image, because onClick decides
 * which image to show from the flag's current value.
 */
class FunctionSettingActivity : BaseActivity(), View.OnClickListener {

    private var clipboardEnabled: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_function_setting
    }

    override fun initView() {
        clipboardEnabled = n_2.a("open_clipboard", true)
        n_2.a("is_show_notification", true)
        lifecycleScope.launch {
        }
    }

    override fun initData() {
        spPage.setOnClickListener(this)
        clipboardSwitch.setOnClickListener(this)
        privacy.setOnClickListener(this)
        tvSelfStart.setOnClickListener(this)
        tvOtherPermission.setOnClickListener(this)
        debug.setOnClickListener(this)
    }

    override fun initListener() {
        setupToolbar(toolbar)
        // Draws the switch from the value read in initView so that the first tap in onClick flips
        // both the image and the flag together.
        if (clipboardEnabled) {
            clipboardSwitch.setImageResource(R.mipmap.ic_switch_on)
        } else {
            clipboardSwitch.setImageResource(R.mipmap.ic_switch_off)
        }

        // Only ever made visible here. When float windows are not supported, the layout's own
        // visibility is kept.
        if (isFloatWindowSupported()) {
            tvSelfStart.visibility = View.VISIBLE
        }

        // Shown if any one of the ROM restriction checks is true, and hidden only when all four
        // are false.
        if (RomUtils.hasPopupRestriction() || RomUtils.hasAutoStartRestriction() || RomUtils.hasLockScreenRestriction() || RomUtils.hasBackgroundRestriction()) {
            tvOtherPermission.visibility = View.VISIBLE
        } else {
            tvOtherPermission.visibility = View.GONE
        }

        tvVersion.text = "1.6.7.14"

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.clipboardSwitch -> {
                // The image is chosen from the old value before the flag flips. The new value is
                // what gets passed to n_2.b and reported as "1" (on) or "0" (off).
                if (clipboardEnabled) {
                    clipboardSwitch.setImageResource(R.mipmap.ic_switch_off)
                } else {
                    clipboardSwitch.setImageResource(R.mipmap.ic_switch_on)
                }
                clipboardEnabled = !clipboardEnabled
                n_2.b("open_clipboard", clipboardEnabled)
                AnalyticsEvent("paste_open").apply {
                    if (clipboardEnabled) {
                        params.put("is_open", "1")
                    } else {
                        params.put("is_open", "0")
                    }
                }.report()
            }

            R.id.privacy -> {
                startActivity(Intent(this, PrivacyStateActivity::class.java))
            }

            R.id.tvSelfStart -> {
                PkgListActivity.start(this, 129)
                AnalyticsEvent("mi_auto_manage_click").report()
            }

            R.id.tvOtherPermission -> {
                startActivity(Intent(this, OtherPermissionsActivity::class.java))
            }
            R.id.debug -> {
                startActivity(Intent(this, DebugActivity::class.java))
            }
        }
    }

}
