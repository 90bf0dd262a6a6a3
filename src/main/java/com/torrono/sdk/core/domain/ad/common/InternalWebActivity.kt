/*
 * Shows an ad page in an InternalWebView. onCreate reads the url, file name, bundle and JSON
 * params from the launch intent. It takes the ad model from AppsLauncher.tempAdModel and clears
 * it, hands all of these to the web view, then registers with AdEventReporter and loads the url. A
 * back press walks web history first and finishes only when none is left. releaseWebView runs on
 * that path and again in onDestroy.
 */
package com.torrono.sdk.core.domain.ad.common

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.torrono.sdk.R
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ui.widget.view.GradientCircleView
import com.torrono.sdk.report.AdEventReporter
import com.torrono.sdk.web.CloseClickListener
import com.torrono.sdk.web.FinishCallback
import com.torrono.sdk.web.WebListener

class InternalWebActivity : AppCompatActivity() {
    private var url: String? = null
    private var fileName: String? = null
    private var bundle: String? = null
    private var adModel: FlatAdModel? = null
    private var webView: InternalWebView? = null
    private var progressView: GradientCircleView? = null
    private var params: Map<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.flat_layout_internal_web)

        // The callback property is initialized during construction, so it already exists here even
        // though it is declared below.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        url = intent?.getStringExtra("url")
        fileName = intent?.getStringExtra("file_name")
        bundle = intent?.getStringExtra("bundle")
        val paramString = intent?.getStringExtra("params") ?: ""
        // This is an unchecked cast: the values are assumed to be strings, as launchInternalWeb
        // wrote them.
        params = DataModule.flatJsonConverter.fromJson(paramString, Map::class.java) as Map<String, String>?
        adModel = AppsLauncher.tempAdModel
        // Reset so that a later launch without a new model cannot pick this one up.
        AppsLauncher.tempAdModel = null
        webView = findViewById(R.id.flat_content_web)
        progressView = findViewById(R.id.flat_progress_bar)
        progressView?.let { pv ->
            pv.rotateAnimation.repeatCount = Int.MAX_VALUE
            pv.rotateAnimation.duration = 2000
            pv.startAnimation(pv.rotateAnimation)
        }
        webView?.fileName = fileName
        webView?.params = params
        webView?.adModel = adModel
        webView?.bundle = bundle
        findViewById<ImageView>(R.id.flat_web_close).setOnClickListener(CloseClickListener(this))
        webView?.finishCallback = FinishCallback(this)

        // Without a url, the views and close button are set up, but nothing is reported or loaded.
        val targetUrl = url ?: return
        val cl = findViewById<ConstraintLayout>(R.id.cl_root)
        // prepare needs an ad model, but attach runs either way.
        adModel?.let { AdEventReporter.prepare(it, targetUrl) }
        AdEventReporter.attach(
            context = this,
            container = cl,
            webView = webView,
            url = targetUrl
        )

        webView?.loadUrl(targetUrl)
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (tryGoBack(this@InternalWebActivity)) {
                return
            }

            // 释放资源并退出
            releaseWebView()
            finish()
        }
    }

    fun releaseWebView() {
        // The reporter is released only while bound to this web view, so a binding to any other
        // view is left in place.
        if (AdEventReporter.isBoundTo(webView)) {
            AdEventReporter.release()
        }
        webView?.let { wv ->
            wv.clearHistory()
            wv.destroy()
        }
        // Nulling the field makes a second call skip the destroy, for example onDestroy after the
        // back path.
        webView = null
    }

    private fun tryGoBack(activity: InternalWebActivity): Boolean {
        val webView = activity.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    companion object {
        /**
         * This is a static slot set through setListener, and onDestroy of any instance clears it.
         */
        var webListener: WebListener? = null

        fun setListener(listener: WebListener?) {
            webListener = listener
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseWebView()
        webListener = null
    }
}
