/*
 * Registers as activity lifecycle callbacks to count started activities, and as component
 * callbacks to log memory trims; the other lifecycle events are ignored.
 */
package com.torrono.sdk.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import com.torrono.sdk.core.base.log.FLog

/**
 * Counts the started activities, so the SDK can tell foreground from background.
 */
class FlatActivityLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * Above zero means some activity is visible. During a switch the new activity starts before
     * the old one stops, so the count goes 1, 2, 1 and never reaches zero. Lifecycle callbacks
     * arrive on the main thread, so a plain Int serves.
     */
    var startedCount = 0
        private set

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * Logs memory pressure.
 */
class FlatMemoryCallback : ComponentCallbacks2 {
    override fun onTrimMemory(level: Int) = FLog.line("onTrimMemory:$level")
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() = FLog.line("onLowMemory")
}
