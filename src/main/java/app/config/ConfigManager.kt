/*
 * Keeps one merged JSON tree of sections, each mapping function keys to values. init restores the
 * cached file first and then fetches, so readers get the last known values while offline. Each
 * successful fetch merges the payload and rewrites the cache in the same {"utime", "sections"}
 * shape that apply reads. getRemoteConfig hands a RemoteConfig the single value of one section and
 * function.
 */
package app.config

import android.content.Context
import app.config.api.ConfigReader
import app.log.Logger
import app.network.core.listener.ResponseListener
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * The app's remote config: sections of settings fetched from the config server, cached in a file,
 * read through [RemoteConfig]. Until a fetch succeeds every reader returns its defaults.
 * MyApp calls [init]; the server's address is the "config_host" setting.
 */
object ConfigManager {

    class Settings(val host: String, val url: String)

    const val KEY_HOST = "config_host"
    /**
     * Seconds between scheduled fetches: one hour.
     */
    private const val REFRESH_SECONDS = 3600L

    private val gson = Gson()
    private var context: Context? = null
    private var config = JsonObject()
    /**
     * Sent with each fetch; apply replaces it with the payload's "utime", and the cache stores it
     * so a restart resumes from it.
     */
    private var updateTime = "0"
    private val scheduler = RefreshScheduler()

    @JvmStatic
    val instance: ConfigManager get() = this

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        val cached = ConfigUtils.readText(cacheFile())
        if (cached.isNotEmpty()) apply(cached)
        fetchConfig()
        scheduler.schedule(REFRESH_SECONDS)
    }

    fun isInitialized() = context != null

    fun getSettings(): Settings? = context?.let {
        // The host saved under KEY_HOST wins over the built-in one; the result is null before
        // init.
        Settings(PreferenceUtil.getString(KEY_HOST, it.getString(R.string.config_host)), it.getString(R.string.config_url))
    }

    fun getGson() = gson

    /**
     * Null before init; afterwards this is the live tree, which later fetches change.
     */
    fun getConfig(): JsonObject? = if (isInitialized()) config else null

    fun fetchConfig() {
        SectionRequest.build(updateTime, object : ResponseListener<String> {
            override fun onSuccess(data: String) {
                apply(data)
                // Written after apply, so the file holds the merged tree and the newest utime.
                ConfigUtils.writeText(gson.toJson(mapOf("utime" to updateTime, "sections" to config)), cacheFile())
            }

            override fun onFailure(e: Exception) {
                Logger.w("config", "fetch failed, keeping the current values: $e")
            }
        }).execute()
    }

    fun refresh() = fetchConfig()

    /** Merges the sections sent since [updateTime]; [data] is {"utime": .., "sections": {section: {function: {..}}}}. */
    private fun apply(data: String) {
        val json = JsonParser.parseString(data).asJsonObject
        json.getAsJsonObject("sections")?.entrySet()?.forEach { (section, functions) ->
            val merged = config.getAsJsonObject(section) ?: JsonObject().also { config.add(section, it) }
            // A function key in the payload replaces the stored one, while functions and sections
            // absent from it stay, so a fetch never removes anything.
            functions.asJsonObject.entrySet().forEach { (function, value) -> merged.add(function, value) }
        }
        // A payload without utime keeps the previous time.
        json.get("utime")?.let { updateTime = it.asString }
    }

    /**
     * A missing section or function gives RemoteConfig a null value.
     */
    fun getRemoteConfig(sectionKey: String, functionKey: String): ConfigReader =
        RemoteConfig(sectionKey, functionKey, config.getAsJsonObject(sectionKey)?.get(functionKey))

    fun getConfig(sectionKey: String, functionKey: String) = getRemoteConfig(sectionKey, functionKey)

    fun getProperties(sectionKey: String, functionKey: String) = getRemoteConfig(sectionKey, functionKey)

    /** A top-level string of the config, such as "vip_pay_way". */
    fun getRemoteString(key: String): String? = config.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Needs init to have set context; otherwise the !! throws.
     */
    private fun cacheFile() = File(context!!.filesDir, "remote_config.json")
}
