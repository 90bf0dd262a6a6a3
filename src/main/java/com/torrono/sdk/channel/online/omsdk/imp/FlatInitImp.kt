/*
 * Sets up the measurement SDK once per process from the core module's context, inside launch. The
 * shared SdkInitHolder state is marked activated, and SdkManager gets a TaskManager.
 * ActivityTracker is registered for activity lifecycle callbacks. DisplayInfo and
 * AppContextProvider are then filled from the application context.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import android.app.Application
import android.content.Context
import android.os.Handler
import android.view.WindowManager
import androidx.annotation.Keep
import com.torrono.sdk.channel.channel.omsdk.FlatOMInit
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.omdevice.ServiceConfig
import com.torrono.sdk.omdevice.TaskManager
import com.torrono.sdk.omdisplay.DisplayInfo
import com.torrono.sdk.ominit.SdkInitHolder
import com.torrono.sdk.omruntime.ActivityTracker
import com.torrono.sdk.omruntime.AppContextProvider
import com.torrono.sdk.omruntime.SdkManager
import com.torrono.sdk.omutil.AdUtils

@Keep
class FlatInitImp : FlatOMInit {
    override fun init() {
        launch {
            val context = CoreModule.getContext()
            val initState = SdkInitHolder.state
            val applicationContext = context.applicationContext
            AdUtils.checkNotNull(applicationContext, "Application Context cannot be null")
            // Set up only once per process.
            if (!initState.isActivated) {
                // The flag is set before the remaining steps, so a later call skips setup even if
                // a step below throws.
                initState.isActivated = true
                val sdkManager = SdkManager.getInstance()
                val serviceConfig = ServiceConfig()
                // The no-argument Handler binds to the calling thread's Looper, so this code must
                // run on a thread that has one.
                sdkManager.taskManager = TaskManager(Handler(), applicationContext, serviceConfig, sdkManager)
                val activityTracker = ActivityTracker.instance
                // Lifecycle callbacks can only be registered on an Application; with any other
                // context, activity tracking is skipped.
                if (applicationContext is Application) {
                    applicationContext.registerActivityLifecycleCallbacks(activityTracker)
                }
                DisplayInfo.density = applicationContext.resources.displayMetrics.density
                // The cast is to a nullable WindowManager, so a null system-service result is
                // stored as null rather than throwing.
                DisplayInfo.windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                AppContextProvider.instance.context = applicationContext.applicationContext
            }
        }
    }
}
