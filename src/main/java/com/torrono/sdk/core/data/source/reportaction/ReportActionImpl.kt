/*
 * Every step is sent with status suc, whatever its tag.
 */
package com.torrono.sdk.core.data.source.reportaction

import androidx.annotation.Keep
import com.torrono.sdk.api.ReportAction
import com.torrono.sdk.core.data.collection.EventTrack

/**
 * Loaded by name through FlatRouter; sends each download and install step as a report_action event.
 */
@Keep
class ReportActionImpl : ReportAction {
    override fun report(tag: String, url: String?, params: Map<String, String?>?) {
        // A null url goes as empty text, and null-valued params are removed first, so each
        // remaining value is present for the unwrap.
        EventTrack.trackReportAction(tag, url ?: "", "suc", null, params?.filterValues { it != null }?.mapValues { it.value!! })
    }
}
