package com.garvavan.text.translate.ui.activity

import android.view.View
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The steps to turn on the accessibility service, shown over the system settings; a tap closes it. */
class AccTipsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_acc_tips

    override fun initView() {}

    override fun initListener() {
        findViewById<View>(R.id.tvAccTips).setOnClickListener { finish() }
    }

    override fun initData() {}
}
