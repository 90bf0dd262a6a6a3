/*
 * Process-wide mode switches, all off until set; FLog.init reads debugEnabled.
 */
package com.torrono.sdk.config

import androidx.annotation.Keep

@Keep
object SdkEnvironment {
    var isExperiment = false
    var ourServerDisabled = false
    var debugEnabled = false
}
