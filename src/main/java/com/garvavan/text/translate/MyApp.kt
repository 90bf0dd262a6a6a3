package com.garvavan.text.translate

import android.app.Application
import android.content.Context
import android.content.Intent
import app.config.ConfigManager
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.clipboard.ClipboardService
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.config.SdkConfig
import com.torrono.sdk.core.base.log.FLog

class MyApp : Application() {

    companion object {
        lateinit var instance: MyApp
        lateinit var context: Context

        val appContext: Context
            get() = context
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        PreferenceUtil.init(this)
        ConfigManager.init(this)
        initAdSdk()
        if (PreferenceUtil.getBoolean("open_clipboard", true)) startService(Intent(this, ClipboardService::class.java))
    }

    /**
     * The ad SDK's app id, token and server come from settings (preference, default the string resource).
     */
    private fun initAdSdk() {
        val domain = PreferenceUtil.getString("ad_domain", getString(R.string.ad_domain))
        val config = SdkConfig().apply {
            adDomain = domain
            backUpDomain = domain
        }
        FlatAdSDK.initialize(this, PreferenceUtil.getString("ad_app_id", getString(R.string.ad_app_id)),
            PreferenceUtil.getString("ad_app_token", getString(R.string.ad_app_token)), object : InitListener {
                override fun onSuccess() = FLog.line("ad sdk ready")

                override fun onFailure(code: Int, msg: String) = FLog.line("ad sdk failed: $code $msg")
            }, config)
    }
}
