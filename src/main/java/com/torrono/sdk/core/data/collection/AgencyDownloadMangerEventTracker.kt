/*
 * Records agency download and install events: each call is logged, passed to
 * EventTrack.trackAgencyDownload, and for known type codes also reported through
 * FlatRouter.reportAction when that reporter is set.
 */
package com.torrono.sdk.core.data.collection

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.router.FlatRouter

@Keep
internal class AgencyDownloadMangerEventTracker  {
    val TAG = "AgencyDownloadMangerEventTracker"
    fun track(
        type: String,
        adUnitId: String,
        url: String,
        pkg: String,
        downloadId: String,
        msg: String,
        adReqId: String,
        extraData: Map<String, String?>? = null
    ){
        FLog.line("$TAG track: $type, $adUnitId, $url, $pkg, $downloadId, $msg")
        EventTrack.trackAgencyDownload(type, adUnitId, url, pkg, downloadId, msg, adReqId, extraData)
        // Only types "1", "2", "4" and "5" map to report names; any other type, such as "3", is
        // tracked but not reported.
        when(type) {
            "1" -> FlatRouter.reportAction?.report("download_start", pkg, extraData)
            "2" -> FlatRouter.reportAction?.report("download_complete", pkg, extraData)
            "4" -> FlatRouter.reportAction?.report("app_install_start", pkg, extraData)
            "5" -> FlatRouter.reportAction?.report("app_install_suc", pkg, extraData)
        }
    }
}
