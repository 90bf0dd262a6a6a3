/*
 * Two-string callback that reports its message and data as an "xml vast parse error" event, then
 * sets the shared flag so the caller sees the failure.
 */
package com.torrono.sdk.core.data.model

import com.torrono.sdk.core.data.collection.EventTrack
import kotlin.jvm.internal.Ref

class VastJsonDataCallback1(val isError: Ref.BooleanRef) : Function2<String, String, Unit> {
    override fun invoke(msg: String, data: String) {
        EventTrack.trackParseError("xml vast parse error", msg, data)
        isError.element = true
    }
}
