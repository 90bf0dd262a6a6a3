/*
 * Bridges OkHttp's asynchronous Callback to a suspended coroutine: OkHttp calls exactly one of
 * these methods, once, on a dispatcher thread, and the continuation resumes there.
 */
package com.torrono.sdk.net

import com.torrono.sdk.core.base.model.Result
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes the waiting coroutine with the call's outcome.
 */
class FlatNetCallback(private val continuation: Continuation<Result<Response>>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resume(Result.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        // Any response, including 4xx and 5xx, becomes a success Result; only IO failures fail.
        continuation.resume(Result(response))
    }
}
