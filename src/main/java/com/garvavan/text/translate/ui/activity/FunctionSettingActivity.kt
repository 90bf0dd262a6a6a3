/*
 * Shows a settings screen whose main control is a switch that turns clipboard monitoring on or
 * off. The switch state is kept in the "open_clipboard" preference, and ClipboardService is
 * started or stopped to match it. initView loads the preference into clipboardEnabled.
 * initListener draws the switch image from that field, so it relies on initView having run first.
 * initListener also shows permission entries based on device checks, and a single onClick sends
 * each tapped view to its action by id.
 */
package com.garvavan.text.translate.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.clipboard.ClipboardService
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEvent
import app.util.RomUtil
import app.util.isFloatWindowSupported

class FunctionSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * In-memory copy of the "open_clipboard" preference; each switch tap flips it and writes it
     * back.
     */
    private var clipboardEnabled: Boolean = false
    /**
     * Each view is looked up on first access, so none may be touched before the layout is set.
     */
    private val spPage by lazy { findViewById<View>(R.id.spPage) }
    private val clipboardSwitch by lazy { findViewById<ImageView>(R.id.clipboardSwitch) }
    private val privacy by lazy { findViewById<View>(R.id.privacy) }
    private val tvSelfStart by lazy { findViewById<View>(R.id.tvSelfStart) }
    private val tvOtherPermission by lazy { findViewById<View>(R.id.tvOtherPermission) }
    private val debug by lazy { findViewById<View>(R.id.debug) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val tvVersion by lazy { findViewById<TextView>(R.id.tvVersion) }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_setting
    }

    override fun initView() {
        // The default of true means clipboard monitoring counts as on until the user turns it off.
        clipboardEnabled = PreferenceUtil.getBoolean("open_clipboard", true)
        PreferenceUtil.getBoolean("is_show_notification", true)
        lifecycleScope.launch {
        }
    }

    override fun initData() {
        // Every listed view uses this activity as its listener, and onClick tells them apart by
        // view id.
        spPage.setOnClickListener(this)
        clipboardSwitch.setOnClickListener(this)
        privacy.setOnClickListener(this)
        tvSelfStart.setOnClickListener(this)
        tvOtherPermission.setOnClickListener(this)
        debug.setOnClickListener(this)
    }

    override fun initListener() {
        setupToolbar(toolbar)
        // This only draws the stored state; ClipboardService is neither started nor stopped here.
        if (clipboardEnabled) {
            clipboardSwitch.setImageResource(R.mipmap.ic_switch_on)
        } else {
            clipboardSwitch.setImageResource(R.mipmap.ic_switch_off)
        }

        // This branch only ever makes the entry visible; when unsupported, it keeps whatever
        // visibility the layout gives it.
        if (isFloatWindowSupported()) {
            tvSelfStart.visibility = View.VISIBLE
        }

        // The entry is shown if any one of the four restriction checks is true and hidden only
        // when all are false.
        if (RomUtil.hasPopupRestriction() || RomUtil.hasAutoStartRestriction() || RomUtil.hasLockScreenRestriction() || RomUtil.hasBackgroundRestriction()) {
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
                // what gets saved and reported as "1" (on) or "0" (off).
                if (clipboardEnabled) {
                    clipboardSwitch.setImageResource(R.mipmap.ic_switch_off)
                } else {
                    clipboardSwitch.setImageResource(R.mipmap.ic_switch_on)
                }
                clipboardEnabled = !clipboardEnabled
                PreferenceUtil.putBoolean("open_clipboard", clipboardEnabled)
                val service = Intent(this, ClipboardService::class.java)
                // The service follows the new flag at once, so the toggle takes effect without
                // restarting the app.
                if (clipboardEnabled) startService(service) else stopService(service)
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
                // Opens the package list through its start helper with the value 129, then logs
                // the click.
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
