/*
 * Holds shared SDK init state and the suspend steps run at startup and on network events. Each of
 * the three functions catches and logs any Exception instead of rethrowing, and flushes
 * DataModule.trackingLinkQueue with a label naming its trigger. runTaskOnNetworkIsAvailable starts
 * the advertising ID load, pushes init events, runs the caller's task, then flushes.
 */
package com.torrono.sdk.core.data

import android.os.SystemClock
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.receiver.NetWorkReceiver
import com.torrono.sdk.device.DeviceIdentity
import com.torrono.sdk.startup.ConfigTasks
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicBoolean

internal var netWorkReceiver: NetWorkReceiver? = null

private val mutex = Mutex()

internal val lifecycleObserver = AppLifecycleObserver()

// 是否初始化完成
internal var initialized = AtomicBoolean(false)

internal suspend fun doOnApiSuccess(traceId: String) {
    try {
        DataModule.trackingLinkQueue.flush("doOnApiSuccess - $traceId")
    } catch (t: Exception) {
        FLog.errorLog(t)
    }
}


internal suspend fun doOnNetworkRestrictionRecovery() {
    try {
        DataModule.trackingLinkQueue.flush("doOnNetworkRestrictionRecovery")
    } catch (t: Exception) {
        FLog.errorLog(t)
    }
}

internal suspend fun runTaskOnNetworkIsAvailable(task: (() -> Unit)?) {
    try {

        val loadGaidStart = SystemClock.elapsedRealtime()
        // The TASK_ALIVE config pull happens only inside this callback, after the ID load reports
        // its result; the log shows the elapsed milliseconds since loadGaidStart.
        DeviceIdentity.loadGaidWhenSDKInit(CoreModule.context) { result ->
            val gaid = DeviceIdentity.googleAdId
            FLog.line("loadGaidWhenSDKInit:$result, Gaid:$gaid,tc:${SystemClock.elapsedRealtime()-loadGaidStart}")
            DataModule.configRepository.pullConfigTask(ConfigTasks.TASK_ALIVE)
        }
        DataModule.eventTrackRepository.pushWhenInit()
        // A null task is skipped; an exception thrown by the task is caught below and also skips
        // the final flush.
        task?.invoke()
        DataModule.trackingLinkQueue.flush("NetworkIsAvailable")
    } catch (t: Exception) {
        FLog.errorLog(t)
    }
}
