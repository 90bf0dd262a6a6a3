package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** Plainest screen for now (auto-start management, opened from FunctionSettingActivity); the screens issue fills it in. */
class PkgListActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PkgListActivity::class.java), requestCode)
        }
    }

    override fun getLayoutId() = R.layout.activity_page

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initData() {}

    override fun initListener() {}
}
