/*
 * execute builds an OkHttp request from the options and enqueues it on a shared client. On the
 * background thread it either parses the body with the subclass's parseData or turns the failure
 * into an exception, and deliver then posts exactly one listener call to the main thread.
 */
package app.network.request

import android.os.Handler
import android.os.Looper
import android.util.Base64
import app.network.core.option.RequestOptions
import app.util.AppInfo
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** A request to one of the app's servers; the result goes to the options' callback on the main thread. */
abstract class ApiRequest<T>(private val options: RequestOptions<T>) {

    companion object {
        /**
         * One client for all requests shares connections and threads.
         */
        private val client = OkHttpClient()
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getCommonParams(): MutableMap<String, String> =
            mutableMapOf("pkg" to AppInfo.packageName(), "ver" to AppInfo.getVersionName())
    }

    protected val jsonParser = JsonParser()

    /** Server payloads come base64-encoded in the response's "data" member. */
    fun decodeData(data: String): String = String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)

    abstract fun parseData(data: String): T

    fun execute() {
        // The url resolves against host the way a link does: with a leading slash it replaces the
        // host's path, and without one it replaces only the last segment. A host that is not a
        // valid URL throws here, on the caller's thread.
        val url = options.host.toHttpUrl().resolve(options.url)!!
        val builder = Request.Builder()
        options.headers.forEach { (k, v) -> builder.header(k, v) }
        // A method of 2 sends params as a form body; any other value sends them as query
        // parameters.
        if (options.method == 2) {
            builder.url(url).post(FormBody.Builder().apply { options.params.forEach { (k, v) -> add(k, v) } }.build())
        } else {
            builder.url(url.newBuilder().apply { options.params.forEach { (k, v) -> addQueryParameter(k, v) } }.build())
        }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver { it.onFailure(e) }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    // use closes the response; a non-2xx status and any parseData exception both
                    // go to onFailure.
                    response.use { if (!it.isSuccessful) throw IOException("HTTP ${it.code}") else parseData(it.body!!.string()) }
                } catch (e: Exception) {
                    // return ends onResponse, so no success follows the failure.
                    return deliver { it.onFailure(e) }
                }
                deliver { it.onSuccess(result) }
            }
        })
    }

    private fun deliver(block: (app.network.core.listener.ResponseListener<T>) -> Unit) {
        // Without a callback, the result is dropped.
        val listener = options.callback?.listener ?: return
        mainHandler.post { block(listener) }
    }
}
