package com.garvavan.text.translate.login

import android.app.Activity
import android.content.Intent
import android.view.View
import app.text.translate.core.event.LoginEvent
import app.user.saveUserData
import org.greenrobot.eventbus.EventBus
import stubs.signin.SignInService
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The sign-in screen: the signed-in user is stored and announced with a LoginEvent. */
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

    override fun initListener() {
        findViewById<View>(R.id.btnGoogle).setOnClickListener {
            saveUserData(SignInService.login(SignInService.signIn()))
            EventBus.getDefault().post(LoginEvent())
            finish()
        }
    }
}
