package com.garvavan.text.translate.ui.activity

import android.widget.CheckBox
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The debug page: points the order requests at the test hosts (preference debug_net_choose). */
class DebugActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_debug

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
        findViewById<CheckBox>(R.id.cbTestNet).isChecked = PreferenceUtil.getBoolean("debug_net_choose", false)
    }

    override fun initListener() {
        findViewById<CheckBox>(R.id.cbTestNet).setOnCheckedChangeListener { _, checked ->
            PreferenceUtil.putBoolean("debug_net_choose", checked)
        }
    }

    override fun initData() {}
}
