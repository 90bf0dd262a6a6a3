/*
 * Serializes a list of string maps to JSON with Gson, to serve as a request body.
 */
package com.torrono.sdk.net

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A batch of events sent as one JSON array.
 */
class FlatRequestBody(private val scope: CoroutineScope, private val data: List<Map<String, String>>) : RequestBody() {
    /**
     * Lazy and then kept, so contentLength and writeTo see the same bytes and a repeated write
     * resends them; toByteArray uses UTF-8, matching the content type, and [{"a":"1"}] is 11
     * bytes.
     */
    private val bytes by lazy { Gson().toJson(data).toByteArray() }

    override fun contentType(): MediaType = "application/json; charset=utf-8".toMediaType()

    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes)
    }
}
