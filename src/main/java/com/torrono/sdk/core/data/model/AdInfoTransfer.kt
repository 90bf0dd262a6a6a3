/*
 * Process-wide map that lets one caller park an AdContent under a request id and another fetch it
 * later; entries stay until removeAdInfo is called, and a null id, a missing id and a stored null
 * all read as null.
 */
package com.torrono.sdk.core.data.model

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.old.AdContent

object AdInfoTransfer {

    private val adInfoMap = HashMap<String, AdContent?>()

    fun addAdInfo(reqId: String, adContent: AdContent?) {
        try {
            adInfoMap[reqId] = adContent
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
    }

    fun getAdInfo(reqId: String?): AdContent? {
        if (reqId == null) {
            return null
        }
        return adInfoMap[reqId]
    }

    fun removeAdInfo(reqId: String) {
        try {
            adInfoMap.remove(reqId)
        } catch (e: Exception) {
            e.printStackTrace()
            FLog.errorLog(e)
        }
    }

}
