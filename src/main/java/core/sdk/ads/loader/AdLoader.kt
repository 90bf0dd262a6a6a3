/*
 * The work runs in two hops. Fetching, parsing and image caching happen on the IO dispatcher
 * inside one runCatching, and delivery happens on the main looper. build() starts that work at
 * once, and a success is also stored in loadedAds. Any failure on the way, including an empty ads
 * array, a missing adInfoApi or a failed image fetch, ends as a single onAdLoadFailed with code -1
 * and the exception's message.
 */
package core.sdk.ads.loader

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.util.CoroutineLauncher
import core.sdk.ads.error.AdError
import core.sdk.ads.listener.AdContentReceiver
import core.sdk.ads.listener.AdLoadListener
import core.sdk.ads.report.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Loads the first ad of a unit from the ad server, with its icon and image in ImageCache, and
 * hands it to the load listener and then the receiver on the main thread.
 */
class AdLoader private constructor(private val builder: Builder) {
    /** The loaded ads by req_id. */
    @JvmField
    val loadedAds: MutableMap<String, AdContent> = HashMap()

    private fun load() {
        CoroutineLauncher.scope().launch(Dispatchers.IO) {
            val result = runCatching {
                val body = DataModule.adInfoApi!!.getAds(ApiUrls.appId, builder.unitId.orEmpty()).string()
                // Only the first entry of "ads" is used; a missing or empty array fails with the
                // message "no fill".
                val first = JsonParser.parseString(body).asJsonObject["ads"]?.asJsonArray?.firstOrNull() ?: error("no fill")
                Gson().fromJson(first, AdContent::class.java).apply {
                    start = System.currentTimeMillis()
                    runAdType = builder.type
                    // The images are fetched with blocking calls before delivery, so each one
                    // whose decoding worked is already in ImageCache when the listeners run.
                    listOf(appIcon, firstImageUrl).filter { it.isNotEmpty() }.forEach { cacheBitmap(it) }
                }
            }
            mainHandler.post {
                result.onSuccess {
                    // Only the main thread writes loadedAds, and an ad with a reqId already
                    // present replaces the earlier one.
                    loadedAds[it.reqId] = it
                    builder.loadListener?.onAdLoaded(it)
                    builder.receiver?.onAdReceived(it)
                }.onFailure {
                    FLog.line("${builder.type} ${builder.unitId} not loaded: $it")
                    builder.loadListener?.onAdLoadFailed(AdError(-1, it.message))
                }
            }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Fetches an ad image (relative to the ad server) into ImageCache; an empty url is skipped. */
        @JvmStatic
        fun cacheBitmap(url: String?) {
            if (url.isNullOrEmpty()) return
            // A relative url resolves against ApiUrls.adUrl and an absolute url stays as it is; a
            // url that cannot be resolved throws.
            val request = Request.Builder().url(ApiUrls.adUrl.toHttpUrl().resolve(url)!!).build()
            // execute blocks, so this must run off the main thread. The bitmap is cached under the
            // url as given, and nothing is cached when decoding fails.
            DataModule.okHttpClient.newCall(request).execute().use { response ->
                BitmapFactory.decodeStream(response.body?.byteStream())?.let { ImageCache.bitmaps[url] = it }
            }
        }
    }

    class Builder(val context: Context, val unitId: String?, val type: String) {
        @JvmField
        var loadListener: AdLoadListener? = null

        @JvmField
        var receiver: AdContentReceiver? = null

        /**
         * Set loadListener and receiver before calling build, since loading starts right away.
         */
        fun build(): AdLoader = AdLoader(this).also { it.load() }
    }
}
