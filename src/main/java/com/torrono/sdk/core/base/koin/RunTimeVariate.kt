/*
 * Holds process-wide runtime state in one singleton: mutable flags, two concurrent parameter maps,
 * a Google Play install check computed once on first read, and device-id bucket numbers recomputed
 * on every read. The lazy check and both bucket getters read CoreModule.context, so that must be
 * set before them.
 */
package com.torrono.sdk.core.base.koin

import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.device.DeviceIdentity
import java.util.concurrent.ConcurrentHashMap

@Keep
object RunTimeVariate {

    /**
     * 是否多开
     */
    var isMultiBox = false

    /**
     * Google Play是否已安装
     */
    val isGPInstalled: Boolean by lazy { isGpInstalled(CoreModule.context) }

    /**
     * 分的10桶
     */
    val abSlot: Int
        get() {
            // 读取上下文（结果未使用）
            CoreModule.context
            // The device id is fetched on each access, so the bucket follows its current value and
            // is not cached.
            val devId = DeviceIdentity.getDeviceId()
            return if (devId == "") -1 else CoroutineLauncher.toSlot(devId, 10)
        }

    /**
     * 分成100桶
     */
    var abSlotDev = 0
        get() {
            // 读取上下文（结果未使用）
            CoreModule.context
            val devId = DeviceIdentity.getDeviceId()
            return if (devId == "") -1 else CoroutineLauncher.toSlot(devId, 100)
        }

    /**
     * The lookup throws when the package is absent; the catch turns that, or any other failure,
     * into false.
     */
    private fun isGpInstalled(context: Context): Boolean {
        try {
            if (context.packageManager.getPackageInfo("com.android.vending", 0) != null)
                return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Concurrent maps let threads share these parameters without extra locking; they reject null
     * keys and values.
     */
    val globalParamsMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    val tempAppBundleParamsMap: ConcurrentHashMap<String, Map<String, String>> = ConcurrentHashMap()

    /**
     * 是否允许缓存广告
     */
    var isEnableOfflineAds: Boolean = false

    /**
     * 全局网络状态
     */
    var isNetWorkAvailable: Boolean? = null

    var isParesConfig: Boolean = false

    var isEnableConnectToOurServer = true
}
