/*
 * Declares suspend operations to store a link with a re-upload limit and parameters, re-upload
 * stored links, clear the store, and check emptiness.
 */
package com.torrono.sdk.core.data.source.trackingLink.runner

import androidx.annotation.Keep

import com.torrono.sdk.core.base.model.Result

@Keep
interface TrackingLinkReUploadRepository {

    suspend fun doReUpload(): Result<Boolean>

    suspend fun clearDB(): Result<*>

    suspend fun insertLink(
        url: String,
        maxReUploadTimes: Int,
        impParams: MutableMap<String, String>
    ): Result<*>


    fun isEmptyDB(): Boolean
}
