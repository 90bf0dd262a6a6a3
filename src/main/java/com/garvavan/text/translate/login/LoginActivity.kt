package com.garvavan.text.translate.login

import android.app.Activity
import android.content.Intent
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The sign-in screen; the settings issue fills in the sign-in itself. */
class LoginActivity : BaseActivity() {

    companion object {
        const val EXTRA_FROM = "from"

        fun start(activity: Activity, from: Int) {
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra(EXTRA_FROM, from))
        }
    }

    override fun getLayoutId() = R.layout.activity_login

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initData() {}

    override fun initListener() {}
}
