package com.garvavan.text.translate.ui.activity

import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** Plainest screen for now (opened from FunctionSettingActivity); the screens issue fills it in. */
class OtherPermissionsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_page

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initData() {}

    override fun initListener() {}
}
