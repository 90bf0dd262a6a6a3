/*
 * Returns the BroadcastReceiver for this channel: GP builds get null, and other builds create a
 * receiver by reflection through its public no-argument constructor. Any failure in that lookup,
 * construction or cast is logged and also yields null.
 */
package com.torrono.sdk.channel.channel.receiver

import android.content.BroadcastReceiver
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.api.BroadcastReceiverProvider

class IDownloadReceiverImpl : BroadcastReceiverProvider {
    override fun buildReceiver(): BroadcastReceiver? {
        return try {
            // BuildConfig.IS_GP is fixed per build, so each build always takes one branch, and
            // callers must handle null.
            if (BuildConfig.IS_GP) {
                FLog.line("FlatDownloadReceiver Online channel, does not support")
                null
            } else {
                FLog.line("FlatDownloadReceiver Offline channels, start to configure")
                // The offline receiver is looked up by name, so it only exists in offline builds.
                val cls =
                    Class.forName("com.torrono.sdk.channel.offline.download.receiver.FlatDownloadReceiverImpl")
                val receiver = cls.getConstructor().newInstance()
                FLog.line("FlatDownloadReceiver is configured successfully. ")
                return receiver as BroadcastReceiver
            }
        } catch (e: Exception) {
            // Catching Exception also covers a ClassCastException when the loaded class is not a
            // BroadcastReceiver.
            FLog.error(e)
            null
        }
    }
}
