/*
 * Opens ad destinations: store links, web URLs, deep links and an in-app web page. launchIntent
 * picks a handler by link type. When startActivity fails, launchGP and launchDeepLink pass the
 * intent's browser_fallback_url back through launchIntent, so one link can chain to another
 * handler. Each suspend launcher waits in suspendCoroutine until a block started with
 * CoroutineLauncher resumes it with the child's Result. launchInternalWeb passes its ad model to
 * InternalWebActivity through tempAdModel.
 */
package com.torrono.sdk.core.domain.ad.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.torrono.sdk.util.AdUtils
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AppsLauncher {

    /**
     * Set by launchInternalWeb before it starts InternalWebActivity, then read and reset to null
     * in that activity's onCreate. A second launch before the first activity is created replaces
     * the earlier model.
     */
    var tempAdModel: FlatAdModel? = null

    suspend fun installApp() {
    }

    suspend fun installApkSilently() {
    }

    /**
     * Needs both the installed-store flag and a market URL. If either is missing it fails with a
     * fixed message and tries no fallback.
     */
    suspend fun launchGP(context: Context, link: String): Result<Boolean> {
        var intent: Intent? = null
        return try {
            if (CoreModule.runTimeVariate.isGPInstalled && AdUtils.isMarketUrl(link)) {
                intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
                // With component and selector cleared, the link cannot name an exact activity.
                // Intent filters resolve it, limited to the hard-coded package and to BROWSABLE
                // handlers.
                intent.component = null
                intent.selector = null
                intent.setPackage("com.android.vending")
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Without NEW_TASK, starting from a context that is not an Activity would throw.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                Result(true)
            } else {
                Result.failure("launchGP error")
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
            // intent is still null if parseUri threw, so only a failure after parsing can use the
            // fallback extra that parseUri read from the link.
            val fallback = intent?.getStringExtra("browser_fallback_url") ?: ""
            if (fallback.isNotEmpty()) {
                // The fallback link is opened in a separately launched coroutine
                suspendCoroutine<Result<Boolean>> { continuation ->
                    CoroutineLauncher.launch(this) {
                        continuation.resume(launchIntent(context, fallback))
                    }
                }
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Any parse or resolution error is logged and returned as Result.failure instead of being
     * thrown.
     */
    suspend fun launchBrowser(context: Context, url: String): Result<Boolean> {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Result(true)
        } catch (e: Exception) {
            FLog.errorLog(e)
            Result.failure(e)
        }
    }

    suspend fun launchDeepLink(context: Context, deeplink: String): Result<Boolean> {
        var intent: Intent? = null
        return try {
            intent = if (deeplink.startsWith("intent://")) {
                Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            } else {
                Intent.parseUri(deeplink, Intent.URI_ANDROID_APP_SCHEME)
            }
            intent.component = null
            intent.selector = null
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Result(true)
        } catch (e: Exception) {
            FLog.errorLog(e)
            val fallback = intent?.getStringExtra("browser_fallback_url") ?: ""
            if (fallback.isNotEmpty()) {
                // The fallback link is opened in a separately launched coroutine
                suspendCoroutine<Result<Boolean>> { continuation ->
                    CoroutineLauncher.launch(this) {
                        continuation.resume(launchIntent(context, fallback))
                    }
                }
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Checks run in a fixed order: market link first, then a URL that CoroutineLauncher.isValidUrl
     * accepts. Anything that fails both is treated as a deep link.
     */
    suspend fun launchIntent(context: Context, link: String): Result<Boolean> {
        return if (AdUtils.isMarketUrl(link)) {
            suspendCoroutine<Result<Boolean>> { continuation ->
                CoroutineLauncher.launch(this) {
                    continuation.resume(launchGP(context, link))
                }
            }
        } else if (CoroutineLauncher.isValidUrl(link)) {
            suspendCoroutine<Result<Boolean>> { continuation ->
                CoroutineLauncher.launch(this) {
                    continuation.resume(launchBrowser(context, link))
                }
            }
        } else {
            suspendCoroutine<Result<Boolean>> { continuation ->
                CoroutineLauncher.launch(this) {
                    continuation.resume(launchDeepLink(context, link))
                }
            }
        }
    }

    /**
     * Blocking form of launchGP. It returns false both when a precondition fails and when
     * launching throws, and it tries no fallback.
     */
    fun syncLaunchGP(context: Context, link: String): Boolean {
        return try {
            if (CoreModule.runTimeVariate.isGPInstalled && AdUtils.isMarketUrl(link)) {
                val intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
                intent.component = null
                intent.selector = null
                intent.setPackage("com.android.vending")
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
            false
        }
    }

    /**
     * Errors are only logged, so the caller cannot tell whether the browser opened.
     */
    fun syncLaunchBrowser(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
    }

    suspend fun launchInternalWeb(
        context: Context,
        fileName: String?,
        url: String,
        bundle: String,
        adModel: FlatAdModel,
        params: Map<String, String>
    ): Result<Boolean> {
        return try {
            // This static call turns off remote debugging for every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(false)
            val intent = Intent(context, InternalWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("bundle", bundle)
            intent.putExtra("file_name", fileName)
            // The Map is sent as a JSON string, and InternalWebActivity parses it back in
            // onCreate.
            intent.putExtra("params", DataModule.flatJsonConverter.toJson(params))
            // This must happen before startActivity so the new activity finds the model in
            // onCreate.
            tempAdModel = adModel
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            Result(true)
        } catch (e: Exception) {
            FLog.errorLog(e)
            Result.failure(e)
        }
    }
}
