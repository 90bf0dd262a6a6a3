/*
 * Contract for downloading an APK from a URL to a name and path. It reports start, progress text,
 * failure text, success and cancel through optional callbacks, and returns a nullable Result of
 * Long.
 */
package com.torrono.sdk.api

import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.Result

@Keep
interface ApkDownloader {
    suspend fun downloadApk(
        context: Context?,
        url: String?,
        name: String?,
        path: String?,
        onStart: (() -> Unit)?,
        onProgress: ((String) -> Unit)?,
        onFailure: ((String) -> Unit)?,
        onSuccess: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ): Result<Long>?

    suspend fun cleanApkDbCache()
}
