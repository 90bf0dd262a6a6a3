/*
 * Two-string callback that reports its message and data as a "vast parse error" event, then sets
 * the caller's shared flag to true.
 */
package com.torrono.sdk.core.data.model

import com.torrono.sdk.core.data.collection.EventTrack
import kotlin.jvm.internal.Ref

class VastJsonDataCallback2(val isError: Ref.BooleanRef) : Function2<String, String, Unit> {
    override fun invoke(msg: String, data: String) {
        EventTrack.trackParseError("vast parse error", msg, data)
        isError.element = true
    }
}
