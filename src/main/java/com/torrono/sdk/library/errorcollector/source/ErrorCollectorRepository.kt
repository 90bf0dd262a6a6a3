/*
 * Declares suspend error-collector operations: insertItem from a throwable alone or with type,
 * message, stack, level and a nullable extra map, plus upload and destroy; all but destroy return
 * Result<Boolean>.
 */
package com.torrono.sdk.library.errorcollector.source

import androidx.annotation.Keep

import com.torrono.sdk.core.base.model.Result

@Keep
interface ErrorCollectorRepository {

    suspend fun insertItem(throwable: Throwable): Result<Boolean>

    suspend fun upload(): Result<Boolean>

    suspend fun destroy()

    suspend fun insertItem(
        type: String,
        throwable: Throwable,
        message: String,
        stack: String,
        level: Int,
        extra: Map<String, String>?
    ): Result<Boolean>
}
