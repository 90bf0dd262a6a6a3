/*
 * Holds the SDK's single coroutine scope, a SupervisorJob on the IO dispatcher whose handler logs
 * failures, and the helpers built around it. QueueRunner loops start through the runner overload
 * of launch, and plain tasks through launch, launchIo or withLauncherContext. The remaining
 * helpers build event parameter maps from a FlatAdModel or an AdContent, check and cut urls,
 * convert dp to px and place child views. toSlot uses floorMod, so a negative hash code still
 * lands in range: -7 with 4 slots gives 1.
 */
package com.torrono.sdk.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.google.gson.Gson
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.ContainerSize
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * A loop that works off the blocks handed to it, started once through [CoroutineLauncher.launch].
 */
interface QueueRunner<B> {
    /**
     * The runner is expected to loop until its coroutine is cancelled, as TrackingLinkUploadRunner
     * does.
     */
    suspend fun run(block: B)
}

@Keep
object CoroutineLauncher {
    /**
     * With SupervisorJob, one failed task ends without cancelling the others. The handler logs
     * what a launched task throws, so it does not crash the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, t -> FLog.errorLog(t) })
    private val gson = Gson()

    fun scope(): CoroutineScope = scope

    /**
     * A given context is added on top of the scope's, so Dispatchers.Main runs the loop there
     * instead of on IO.
     */
    fun <B> launch(runner: QueueRunner<B>, ctx: CoroutineContext? = null, runnerBlock: B): Job =
        if (ctx == null) scope.launch { runner.run(runnerBlock) } else scope.launch(ctx) { runner.run(runnerBlock) }

    /**
     * A stable bucket 0 until [slots] for the id.
     */
    fun toSlot(id: String, slots: Int): Int = Math.floorMod(id.hashCode(), slots)

    /**
     * A null argument gives the text "null".
     */
    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * Gives a name-based UUID of the joined strings, so the same pair always gives the same id.
     * The parts are joined without a separator, so ("ab", "c") and ("a", "bc") give the same id.
     */
    fun buildUuid(first: String, second: String): String = UUID.nameUUIDFromBytes("$first$second".toByteArray()).toString()

    /**
     * The prefix check is case-sensitive, and leading whitespace makes it fail.
     */
    fun isValidUrl(url: String): Boolean = url.startsWith("http://") || url.startsWith("https://")

    /**
     * Links to an apk file, which the Play build may not open.
     */
    @JvmStatic
    fun isBlockedUrl(url: String?): Boolean = url.orEmpty().substringBefore('?').endsWith(".apk", true)

    /**
     * Looks for a tag shape: "<", optional spaces, a letter or "!", then a later ">", as in "<p>"
     * or "<!DOCTYPE html>". Plain "3 < 4" does not match.
     */
    fun hasHtmlContent(text: String): Boolean = Regex("<\\s*[a-zA-Z!][^>]*>").containsMatchIn(text)

    /**
     * Gives the trimmed text when a tag is found, otherwise an empty string.
     */
    fun parseHtmlContent(text: String): String = if (hasHtmlContent(text)) text.trim() else ""

    /**
     * index defaults to -1 and is sent as "-1". The product flag is "1" only when productIds has
     * entries.
     */
    fun buildTrackParams(adType: String, ad: FlatAdModel, index: Int = -1): Map<String, String> =
        EventTrack.buildAdParams(
            adType, index.toString(), ad.platform, ad.unitid, ad.creative_id, ad.campaign_id, ad.req_id, null,
            ad.website_id, ad.tmpl, ad.zoneTmpl, ad.adStyle, ad.containerSize,
            if (ad.productIds.isNullOrEmpty()) "0" else "1", null, ad.jsCache
        )

    /**
     * Gives the same map as buildTrackParams, under the name the event callers use.
     */
    fun buildEventParams(adType: String, ad: FlatAdModel, index: Int = -1): Map<String, String> =
        buildTrackParams(adType, ad, index)

    /**
     * A null AdContent yields only the ad type; otherwise it is first converted to a FlatAdModel.
     */
    @JvmStatic
    fun buildTrackParams(adType: String, ad: AdContent?, index: Int): Map<String, String> =
        ad?.let { buildTrackParams(adType, FlatAdModel.formAdContent(it), index) } ?: mapOf("ad_type" to adType)

    @JvmStatic
    fun buildEventParams(adType: String, ad: AdContent?, index: Int): Map<String, String> = buildTrackParams(adType, ad, index)

    /**
     * The template an h5 link loads: its file name without extension, e.g. "a/b/tmpl1.html?x=1" -> "tmpl1".
     */
    @JvmStatic
    fun extractTmplName(url: String?): String = url.orEmpty().substringBefore('?').substringAfterLast('/').substringBefore('.')

    /**
     * The event params of a js template preload: the ad's, with the template and its container.
     */
    @JvmStatic
    fun buildPreloadParams(adType: String, ad: FlatAdModel, tmpl: String, size: ContainerSize): Map<String, String> =
        buildEventParams(adType, ad) + mapOf("tmpl" to tmpl, "container_size" to size.name)

    /**
     * Where FlatAdSDK.proxy keeps its files.
     */
    fun cacheDir(context: Context?): File = File(context?.cacheDir, "flat_proxy_cache")

    /**
     * The returned listener only logs each cached file; a null context prints its package as
     * "null".
     */
    fun createListener(context: Context?): (String, File) -> Unit = { url, file ->
        FLog.file("cached $url as ${file.name} in ${context?.packageName}")
    }

    /**
     * Runs [task] in the SDK's scope; [owner] only names the caller.
     */
    fun launch(owner: Any, task: suspend () -> Unit): Job = scope.launch { task() }

    /**
     * Names IO explicitly, which matches the scope's own dispatcher.
     */
    fun launchIo(owner: Any, task: suspend () -> Unit): Job = scope.launch(Dispatchers.IO) { task() }

    /**
     * Runs block on IO inside the caller's coroutine and returns its value, where launch returns
     * at once.
     */
    suspend fun <T> withLauncherContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

    /**
     * Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
     * px. It uses the system display metrics, not a context's.
     */
    fun dpToPxFloat(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Int): Int = dpToPxFloat(dp.toFloat())

    /**
     * Width in pixels at the moment of the call, so it changes with orientation.
     */
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Adds child at index, or last when the parent has fewer children; a null child adds nothing.
     */
    fun addChildView(parent: ViewGroup, child: View?, index: Int, lp: ViewGroup.LayoutParams) {
        // minOf clamps an index past the end: index 5 with 2 children adds at 2, the end.
        child?.let { parent.addView(it, minOf(index, parent.childCount), lp) }
    }
}

/**
 * Takes exactly "true" or "false", otherwise a number, where 1 means true and any other number
 * false. Anything else, such as null, "TRUE" or "yes", gives default.
 */
fun String?.orDefault(default: Boolean): Boolean = this?.toBooleanStrictOrNull() ?: (this?.toIntOrNull()?.let { it == 1 } ?: default)
