/*
 * Caches the advertising id once loadGaidWhenSDKInit has fetched it, and builds device descriptors
 * from it and the platform. getDeviceId and gaid read that cached id, so both give their fallback
 * until the load has finished.
 */
package com.torrono.sdk.device

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import androidx.annotation.Keep
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.util.old.AdvertisingIdClient
import com.torrono.sdk.coroutine.launch

@Keep
object DeviceIdentity {
    /**
     * Written by the loading coroutine and read from other threads, hence volatile; null until
     * loaded, or when the lookup returned null.
     */
    @Volatile
    var googleAdId: String? = null

    /**
     * The GAID when loaded, else the Android id; "" without either.
     */
    fun getDeviceId(): String = googleAdId?.takeIf { it.isNotEmpty() }
        ?: Settings.Secure.getString(CoreModule.context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    fun gaid(): String = googleAdId.orEmpty()

    /** Whether the screen is large enough to count as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    fun deviceInfo(context: Context): String = "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} ${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"

    /**
     * The callback gets the id, possibly null, or the exception that stopped the lookup; a failure
     * leaves googleAdId as it was.
     */
    fun loadGaidWhenSDKInit(context: Context, callback: (Any?) -> Unit) {
        launch {
            val result = try {
                googleAdId = AdvertisingIdClient.getAdvertisingId(context)
                googleAdId
            } catch (e: Exception) {
                FLog.errorLog(e)
                e
            }
            callback(result)
        }
    }
}
