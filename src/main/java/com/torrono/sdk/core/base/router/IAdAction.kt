package com.torrono.sdk.core.base.router

import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.Result

@Keep
interface IAdAction {

    fun runReportImpTrackers(originUrl: String?, or: String, iabExt: List<String>, headers: Map<String, String>?)

    fun runReportClickTrackers(originUrl: String?, trackers: List<String>, headers: Map<String, String>?, extraParams: String)

    /**
     * reportImp and reportClick may return null, while reportServer is declared to always return a
     * Result.
     */
    suspend fun reportImp(originUrl: String?, headers: Map<String, String>?, force: Boolean, interrupt: Boolean): Result<*>?

    suspend fun reportServer(url: String?, or: String?, pattern: Int, params: Map<String, String>?): Result<*>

    /**
     * Unlike reportImp, headers must be non-null here.
     */
    suspend fun reportClick(originUrl: String?, headers: Map<String, String>, force: Boolean, interrupt: Boolean): Result<*>?

    suspend fun openBrowser(context: Context, originUrl: String): Result<*>?

    suspend fun openIntent(context: Context, originUrl: String): Result<*>?

    suspend fun openGP(context: Context, originUrl: String): Result<*>?

    suspend fun openAppByDeepLink(context: Context, mDplUrl: String): Result<Boolean>?
}
