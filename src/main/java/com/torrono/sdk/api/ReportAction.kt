/*
 * Reports one event by tag, with an optional URL and an optional map whose values may be null.
 */
package com.torrono.sdk.api

import androidx.annotation.Keep

@Keep
interface ReportAction {
    fun report(tag: String, url: String?, params: Map<String, String?>?)
}
