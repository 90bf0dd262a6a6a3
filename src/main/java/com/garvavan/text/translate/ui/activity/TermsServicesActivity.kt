/*
 * Shows a terms-of-service page. The base activity's hooks supply the layout and set up its
 * toolbar. They also configure a web view and load an HTML page bundled with the app into it.
 */
package com.garvavan.text.translate.ui.activity

import android.webkit.WebSettings
import androidx.appcompat.widget.Toolbar
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.ui.widget.LollipopFixedWebView

class TermsServicesActivity : BaseActivity() {
    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_state
    }
    override fun initView() {
        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(mToolbar)
    }

    override fun initData() {
        val settings: WebSettings = findViewById<LollipopFixedWebView>(R.id.privacy_web).settings
        settings.useWideViewPort = true
        // Serves a cached copy when one exists, even if expired, and goes to the network only
        // otherwise.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // The android_res scheme reads terms.html from the app's own res/raw resources, so no
        // network is needed.
        findViewById<LollipopFixedWebView>(R.id.privacy_web).loadUrl("file:///android_res/raw/terms.html")
    }
}
