package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The astro feature page, opened from the feature cards. */
class AstroActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AstroActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_astro

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {}

    override fun initData() {}
}
