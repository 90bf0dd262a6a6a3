/*
 * Sends one text to the configured translation service and returns the translated string. The host
 * is read from private preferences on every call, so a changed setting applies to the next
 * request. Network failure and a missing host both surface as IOException; an answer without a
 * translation surfaces as ServiceException.
 */
package app.text.translator.core.net

import android.content.Context
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Client of the translation service. Its address is the setting "translate_host" (preferences
 * "translate_service"); GET {host}/translate?sl=&tl=&q= answers {"sl":..,"tl":..,"text":..}.
 */
object TranslateClient {
    const val PREFS = "translate_service"
    const val HOST_KEY = "translate_host"

    /** The service answered, but with an error instead of a translation. */
    class ServiceException(message: String) : Exception(message)

    /**
     * One shared client, built on the first translate call and reused after that.
     */
    private val http by lazy { OkHttpClient() }

    @Throws(IOException::class, ServiceException::class)
    fun translate(context: Context, text: String, sourceLang: String, targetLang: String): String {
        // none, or one that is not an http(s) address (a cleared setting), is no service
        val host = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(HOST_KEY, null)
        // The builder URL-encodes each parameter, so text with spaces, '&' or '=' arrives intact
        // in q.
        val url = (host?.let { "$it/translate".toHttpUrlOrNull() } ?: throw IOException("no translation service set")).newBuilder()
            .addQueryParameter("sl", sourceLang)
            .addQueryParameter("tl", targetLang)
            .addQueryParameter("q", text)
            .build()
        // use closes the response on both the return and the throw paths.
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = JsonParser.parseString(response.body?.string() ?: "{}").asJsonObject
            // A missing body is parsed as "{}", which has no "text", so it is treated like an
            // error. A 500 answer with no "error" field gives the message "HTTP 500".
            if (!response.isSuccessful || !body.has("text")) {
                throw ServiceException(body.get("error")?.asString ?: "HTTP ${response.code}")
            }
            return body.get("text").asString
        }
    }
}
