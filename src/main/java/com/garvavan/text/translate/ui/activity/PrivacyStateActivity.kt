/*
 * Shows the privacy page packed in the app's raw resources inside a LollipopFixedWebView, below a
 * toolbar.
 */
package com.garvavan.text.translate.ui.activity

import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.ui.widget.LollipopFixedWebView

/** The privacy policy, a page shipped with the app (opened from FunctionSettingActivity). */
class PrivacyStateActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_privacy_state

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {}

    override fun initData() {
        findViewById<LollipopFixedWebView>(R.id.privacy_web).loadUrl("file:///android_res/raw/privacy.html")
    }
}
