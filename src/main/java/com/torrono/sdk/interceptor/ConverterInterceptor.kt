/*
 * Unpacks gzip response bodies that OkHttp passed through untouched, and hands every other
 * response on unchanged.
 */
package com.torrono.sdk.interceptor

import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.GzipSource
import okio.buffer

/**
 * The services ask for gzip themselves, so OkHttp leaves those bodies packed: unpack them here.
 */
class ConverterInterceptor(private val converter: FlatJsonConverter) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body
        // A missing Content-Encoding header does not equal gzip, so such responses, and those
        // without a body, return as they came.
        if (body == null || !response.header("Content-Encoding").equals("gzip", ignoreCase = true)) {
            return response
        }
        // Both headers describe the packed bytes, so they are removed; the unpacked stream is read
        // lazily from the original source, so its length is given as -1, unknown.
        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(GzipSource(body.source()).buffer().asResponseBody(body.contentType(), -1))
            .build()
    }
}
