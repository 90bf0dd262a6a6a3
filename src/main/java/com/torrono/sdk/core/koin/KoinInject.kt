/*
 * Sets up the SDK's objects: it logs a start marker, passes the application and URLs to
 * CoreModule.init, references ActionProvider, then logs an end marker. When
 * SdkEnvironment.isExperiment is true, the same work is timed and logged.
 */
package com.torrono.sdk.core.koin

import android.app.Application
import androidx.annotation.Keep
import com.torrono.sdk.action.ActionProvider
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.config.SdkEnvironment
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog

// 初始化当前的SDK 对象injection
@Keep
internal object KoinInject {

    private fun runKoin(application: Application, apiUrls: ApiUrls) {
        FLog.koin("Start injecting objects")
        CoreModule.init(application, apiUrls)
        // Touching the object makes sure it is initialized
        ActionProvider
        FLog.koin("End injection object")
    }

    fun init(application: Application, sdkConfigure: ApiUrls) {
        if (SdkEnvironment.isExperiment) {
            val startTime = System.currentTimeMillis()
            runKoin(application, sdkConfigure)
            // The elapsed milliseconds cover all of runKoin, including both of its log calls, and
            // are logged under Koin_init.
            FLog.ct("Koin_init", (System.currentTimeMillis() - startTime).toString())
        } else {
            runKoin(application, sdkConfigure)
        }
    }
}
