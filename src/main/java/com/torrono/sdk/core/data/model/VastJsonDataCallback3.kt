/*
 * Two-string callback that logs a "vast parse error" event with its message and data and marks the
 * caller's shared flag true.
 */
package com.torrono.sdk.core.data.model

import com.torrono.sdk.core.data.collection.EventTrack
import kotlin.jvm.internal.Ref

class VastJsonDataCallback3(val isError: Ref.BooleanRef) : Function2<String, String, Unit> {
    override fun invoke(msg: String, data: String) {
        EventTrack.trackParseError("vast parse error", msg, data)
        isError.element = true
    }
}
