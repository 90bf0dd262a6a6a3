/*
 * Queues GET requests for the ad code on the shared OkHttp client; the callback hears each answer
 * later, off the calling thread.
 */
package core.sdk.ads.report

import android.content.Context
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.data.koin.DataModule
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

object AdRequester {
    /**
     * GETs url, taken relative to the ad server when it has no scheme, with the given headers.
     */
    @JvmStatic
    fun request(context: Context?, url: String, callback: Callback, headers: Map<String, String>?) {
        // A url that cannot be resolved sends nothing, and the callback never hears of it.
        val target = ApiUrls.adUrl.toHttpUrl().resolve(url) ?: return
        val request = Request.Builder().url(target).apply { headers?.forEach { (k, v) -> header(k, v) } }.build()
        DataModule.okHttpClient.newCall(request).enqueue(callback)
    }
}
