/*
 * Base for ad activities that read the UNIT_ID and REQ_ID extras and fetch the matching AdContent
 * from AdInfoTransfer by request id. Resume, stop and destroy are forwarded to an optional adView,
 * which this class never assigns.
 */
package com.torrono.sdk.ui.activity

import android.os.Bundle

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.AdInfoTransfer
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.ui.view.FullBaseView

abstract class BusinessActivity : BaseActivity() {

    var unitId: String? = null
    var reqId: String? = null
    var adContent: AdContent? = null
    var adView: FullBaseView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unitId = intent.getStringExtra("UNIT_ID")
        reqId = intent.getStringExtra("REQ_ID")
        try {
            adContent = AdInfoTransfer.getAdInfo(reqId)
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    /**
     * The AdInfoTransfer entry for this request id is dropped before the view is destroyed and
     * cleared.
     */
    override fun onDestroy() {
        reqId?.run {
            AdInfoTransfer.removeAdInfo(this)
        }
        adView?.destroy()
        adView = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onStop() {
        super.onStop()
        adView?.stop()
    }

}
