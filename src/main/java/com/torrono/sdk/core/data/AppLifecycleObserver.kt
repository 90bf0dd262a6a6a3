/*
 * Observes lifecycle pause and resume events: pause is only logged, while resume is logged and
 * then hands ForegroundHandler.onForeground to async.
 */
package com.torrono.sdk.core.data

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.torrono.sdk.coroutine.async
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.startup.ForegroundHandler

internal class AppLifecycleObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackground() {
        FLog.line("APP enters background")
    }

    /**
     * Runs on every ON_RESUME, so the foreground handler can be triggered many times in one
     * process.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForeground() {
        FLog.line("APP display front desk")
        async {
            ForegroundHandler.onForeground()
        }
    }
}
