/*
 * An OkHttp Callback. Network failures are logged as errors, and any response, whatever its status
 * code, is logged with its code and then closed by use.
 */
package com.torrono.sdk.bidding

import com.torrono.sdk.core.base.log.FLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Logs how the win notice of a won bid was answered.
 */
class WinNotifyCallback : Callback {
    override fun onFailure(call: Call, e: IOException) = FLog.error(e)

    override fun onResponse(call: Call, response: Response) = response.use { FLog.line("win notice ${response.code}") }
}
