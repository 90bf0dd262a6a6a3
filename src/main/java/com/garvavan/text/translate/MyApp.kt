package com.garvavan.text.translate

import android.app.Application
import android.content.Context
import app.config.ConfigManager
import app.support.core.tools.prefs.PreferenceUtil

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
    }
}
