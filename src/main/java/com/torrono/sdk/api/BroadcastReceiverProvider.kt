/*
 * Supplies a BroadcastReceiver or null; @Keep keeps the interface through shrinking.
 */
package com.torrono.sdk.api

import android.content.BroadcastReceiver
import androidx.annotation.Keep

@Keep
interface BroadcastReceiverProvider {
    fun buildReceiver(): BroadcastReceiver?
}
