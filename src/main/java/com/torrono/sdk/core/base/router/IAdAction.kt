/*
 * Defines the ad actions that FlatRouter.adAction returns: firing impression and click tracker
 * lists, sending single report requests, and opening a URL in a browser, an intent, a store page
 * or a deep link. The suspend methods return a Result for each request.
 */
package com.torrono.sdk.core.base.router

import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.Result

@Keep
interface IAdAction {

    /**
     * Not suspending, unlike the single-report methods; the tracker list may be null.
     */
    fun runReportImpTrackers(reqId: String, adUnitId: String, impTrackers: List<String>?, moduleParams: Map<String, String>)

    fun runReportClickTrackers(adUnitId: String, clickTrackers: List<String>?, moduleParams: Map<String, String>, appBundle: String?)

    suspend fun reportImp(url: String, moduleParams: Map<String, String>?, isCacheSend: Boolean, isBackupLink: Boolean): Result<*>

    suspend fun reportServer(url: String, sendUrl: String, linkTyep: Int, moduleParams: Map<String, String>?): Result<*>

    suspend fun reportClick(url: String, moduleParams: Map<String, String>?, isCacheSend: Boolean, isBackupLink: Boolean): Result<*>

    suspend fun openBrowser(context: Context, browserUrl: String): Result<*>

    suspend fun openIntent(context: Context, intentUrl: String): Result<*>

    suspend fun openGP(context: Context, market: String): Result<*>

    suspend fun openAppByDeepLink(context: Context, deeplinkUrl: String): Result<Boolean>
}
